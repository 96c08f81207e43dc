/*
 * Lets the user browse folders and pick one file, handing its absolute path back to the caller as
 * the "filename" extra with RESULT_OK. onCreate picks a browsing root: external storage when
 * readable, otherwise the parent of the app's file root. browseTo is the hub: it changes the
 * current directory and rebuilds the list through refreshList, records the selection in mPath,
 * enables or disables the confirm button, and redraws the breadcrumb bar of path segments. List
 * clicks, breadcrumb clicks and upOneLevel all go through browseTo, and the confirm button reads
 * the mPath it leaves behind.
 */
package com.wellavan.lightapp.im.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.adapter.CustFileItemView;
import com.wellavan.lightapp.im.adapter.FileListItemAdapter;
import com.wellavan.lightapp.im.adapter.ImFileSelectItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件选择界面
 */
public class SelectFileActivity extends ListActivity implements View.OnClickListener{
	/**
	 * Scratch lists that refreshList clears and refills on every directory change; they are merged
	 * into directoryEntries in the order SD card entry, folders, files.
	 */
	private List<ImFileSelectItem> mListDir = new ArrayList<ImFileSelectItem>();
    private List<ImFileSelectItem> mListFile = new ArrayList<ImFileSelectItem>();
    private List<ImFileSelectItem> mListSdCard = new ArrayList<ImFileSelectItem>();
    
    /**
     * Backing list of the current adapter, so an index here is the same as a ListView position in
     * onListItemClick.
     */
    private List<ImFileSelectItem> directoryEntries = new ArrayList<ImFileSelectItem>();
    /**
     * Starts as an empty path so the first browseTo never matches it and always builds the list.
     */
    private File currentDirectory = new File("");
    
    private File rootFile;
    private LinearLayout mDirectoryInput;
    private ImageView topbar_iv_left;
    private TextView topbar_tv_right;
    private String mContextText;
    private String mSdCardPath = "";
    private File mContextFile = new File("");
    /**
     * Selected path: absolute when browsing external storage, otherwise relative to rootFile with
     * "/" meaning the root itself. pickFileOrDirectory resolves it the same way.
     */
    private String mPath;
    private boolean isSdcard=false;
    //topbar切换控件
    private HorizontalScrollView hscroll_switchbar;
    private LinearLayout linelay_switchbar;
    
    // Keys for the bundle that stores the activity state
    private final static String BUNDLE_CONTEXT_FILE = "context_file";
    private final static String BUNDLE_CONTEXT_TEXT = "context_text";
    private final static String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    private final static String BUNDLE_SHOW_DIRECTORY_INPUT =
            "show_directory_input";
    private final static String BUNDLE_STEPS_BACK = "steps_back";
    
    /**
     * Depth counter: raised when a folder is entered, lowered by upOneLevel, reset by the back
     * key, and kept across restarts through the bundle.
     */
    private int mStepsBack;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.im_layout_filelist);
        
        topbar_iv_left = (ImageView)findViewById(R.id.im_topbar_iv_left);
        topbar_iv_left.setOnClickListener(this);
        
        TextView tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
        tv_center.setText("文件选择");
        
        topbar_tv_right = (TextView) findViewById(R.id.im_topbar_tv_right);
        topbar_tv_right.setText("确定");
        topbar_tv_right.setOnClickListener(this);
        
        hscroll_switchbar=(HorizontalScrollView) findViewById(R.id.fielselect_switchbar_hscroll);
        linelay_switchbar = (LinearLayout) findViewById(R.id.fielselect_switchbar);
        
        getListView().setEmptyView(findViewById(R.id.empty));
        getListView().setCacheColorHint(Color.TRANSPARENT);
        
        // External storage is used only if its path is non-empty and readable; otherwise the
        // directory buttons are hidden and browsing is rooted one level above the app's file root.
        getSdCardPath();
        if (!TextUtils.isEmpty(mSdCardPath) && new File(mSdCardPath).canRead()) {
        	isSdcard=true;
        	rootFile=new File(mSdCardPath);
		}else {
			isSdcard=false;
			LinearLayout lin=(LinearLayout) findViewById(R.id.directory_buttons);
			lin.setVisibility(View.GONE);
			rootFile=new File(Global.getGlobal().getFileRootPath());
			rootFile=rootFile.getParentFile();
		}
        mDirectoryInput = null;
        
        String filepath = getIntent().getStringExtra("filepath");
        // An empty or missing "filepath" extra falls back to the root folder.
        File browseto = (filepath != null && filepath.length() > 0 ? new File(filepath) : rootFile);
        if (browseto != null)
        	mPath = transferToRelativePath(browseto);
        
        
        // If the activity is restarted, recover its state
        mStepsBack = 0;
        // A restored directory replaces the intent's start folder, while mPath is recomputed by
        // the browseTo call below.
        if (icicle != null) {
            browseto =
                    new File(icicle.getString(BUNDLE_CURRENT_DIRECTORY));
            mContextFile =
                    new File(icicle.getString(BUNDLE_CONTEXT_FILE));
            mContextText =
                    icicle.getString(BUNDLE_CONTEXT_TEXT);
            mStepsBack = icicle.getInt(BUNDLE_STEPS_BACK);
        }

        browseTo(browseto);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(BUNDLE_CURRENT_DIRECTORY,
                currentDirectory.getAbsolutePath());
        outState.putString(BUNDLE_CONTEXT_FILE,
                mContextFile.getAbsolutePath());
        outState.putString(BUNDLE_CONTEXT_TEXT,
                mContextText);
        boolean b = isDirectoryInputVisible();
        outState.putBoolean(BUNDLE_SHOW_DIRECTORY_INPUT, b);
        outState.putInt(BUNDLE_STEPS_BACK, mStepsBack);
    }
    
    private boolean isDirectoryInputVisible() {
        return (mDirectoryInput != null &&
                mDirectoryInput.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Acts only when mPath names a non-directory: a missing file gets a toast and the screen stays
     * open; an existing one is returned to the caller. A folder selection does nothing.
     */
    private void pickFileOrDirectory() {
        File file = null;
        if (isSdcard)
        	file = new File(mPath);
        else
        	file = new File(rootFile, mPath);
    	
        if (!file.isDirectory()) {	//只有选择的为文件，再发生变化，跳入其他功能时回调
        	if (!file.exists()) {
        		Toast.makeText(this, "选择的文件不存在,请重新选择!", Toast.LENGTH_SHORT).show();
        	}else {
        		// Reuses the launching intent as the result, so the caller's original extras come
        		// back along with "filename".
        		Intent intent = getIntent();
            	String filename = file.getAbsolutePath();
                intent.putExtra("filename", filename);
                setResult(RESULT_OK, intent);
                
                finish();
			}
        }
    }
    
    /**
     * Stops at rootFile, so the user can never browse above the chosen root, although the step
     * counter is still decremented.
     */
    private void upOneLevel() {
        
        if (mStepsBack > 0)
            mStepsBack--;

        if(!currentDirectory.getAbsolutePath().equals(
                rootFile.getAbsolutePath()))
        {
            browseTo(currentDirectory.getParentFile());
        }
    }
    
    /**
     * A null argument is ignored. A directory equal to the current one returns at once, which
     * leaves mPath and the breadcrumb unchanged. A file does not change currentDirectory; it only
     * updates the selection and enables the confirm button.
     */
    private void browseTo(final File aDirectory){
        if (aDirectory != null) {
        	
        	if (aDirectory.isDirectory()) {
        		if(aDirectory.equals(currentDirectory)) return;
                currentDirectory = aDirectory;
                refreshList();
			}
        	String path = transferToRelativePath(aDirectory);
        	mPath = path;	//记录当前路径
        	// mPath is relative to rootFile when there is no sdcard
        	File f = isSdcard ? new File(mPath) : new File(rootFile, mPath);
        	if (f.isFile()) {
				//可触发点击
        		topbar_tv_right.setBackgroundResource(R.drawable.daily_btn_ok);
        		topbar_tv_right.setTextColor(Color.WHITE);
        		topbar_tv_right.setEnabled(true);
			}else {
				//不可触发点击
		        topbar_tv_right.setBackgroundResource(R.drawable.daily_btn_no_data);
		        topbar_tv_right.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		        topbar_tv_right.setEnabled(false);
		        
		        // Leading and trailing slashes are trimmed before splitting, so
		        // "/storage/emulated/0/" yields the segments storage, emulated and 0, with no
		        // empty pieces.
		        if (path.startsWith("/")) {
					path = path.substring(1, path.length());
				}
				if (path.endsWith("/")) {
					path = path.substring(0, path.length()-1);
				}
				final ArrayList<String> stringArray=new ArrayList<String>();
				Utils.splitStr(path, '/', stringArray);
				
				linelay_switchbar.removeAllViews();
				int totalwidth = 0;
				for (int i = 0; i < stringArray.size(); i++) {
					final CustFileItemView fileItemView = new CustFileItemView(this, null);
					fileItemView.setText(stringArray.get(i));
					fileItemView.setPosition(i);
					// UNSPECIFIED specs let each segment view report its natural width; the widths
					// are summed so scrollToEnd can scroll far enough to reveal the last segment.
					int totalwidth1 = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int totalwidth2 = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					fileItemView.measure(totalwidth1, totalwidth2);
					totalwidth += fileItemView.getMeasuredWidth();
					
					fileItemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Rebuilds a path from segment 0 up to the clicked one, each segment
							// prefixed with "/". For example, clicking index 1 of storage,
							// emulated, 0 browses to "/storage/emulated".
							int position=fileItemView.getPosition();
							StringBuffer stringBuffer = new StringBuffer();
							for (int i = 0; i <= position; i++) {
								stringBuffer.append("/");
								stringBuffer.append(stringArray.get(i));
							}
							File file = new File(stringBuffer.toString());
							browseTo(file);
						}
					});
					
					linelay_switchbar.addView(fileItemView);
				}
				scrollToEnd(totalwidth);
			}
        }
    }
    
	/**
	 * Posts the work to the main looper so it runs after the new breadcrumb views have been added.
	 * It then pauses that thread for 10 ms, hides the trailing icon of the last segment when the
	 * folder is empty, and scrolls to the summed width.
	 */
	private void scrollToEnd(final int totalwidth) {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10);
					if (directoryEntries != null
							&& directoryEntries.size() == 0) {
						View v = linelay_switchbar
								.getChildAt(linelay_switchbar.getChildCount() - 1);
						if (v instanceof CustFileItemView) {
							((CustFileItemView) v).setIconVisible(false);
						}
					}
					hscroll_switchbar.scrollTo(totalwidth, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    /**
     * With external storage the absolute path is returned as is. Otherwise the rootFile prefix is
     * cut off. For example, with root "/data/app" the file "/data/app/files/a.txt" becomes
     * "/files/a.txt", and the root itself becomes "/". Paths outside the root stay absolute.
     */
    private String transferToRelativePath(File file){
    	String path = file.getAbsolutePath();
    	if (!isSdcard) {
			String rootpath = rootFile.getAbsolutePath();
			if (path.startsWith(rootpath)) {
				try {
					path = path.substring(rootpath.length());
				} catch (Exception e) {
					path = "/";
				}
				if (path.equals("")) {
					path = "/";
				}
			}
		}
    	return path;
    }
    
    private void refreshList()
    {
        // Refresh the user-visible list
        File[] files = currentDirectory.listFiles();
        directoryEntries.clear();
        mListDir.clear();
        mListFile.clear();
        mListSdCard.clear();
        // listFiles returns null for an unreadable folder or an I/O error; the list is then shown
        // empty and the empty view appears.
        if (files != null)
        {
            for (File file : files)
            {
            	Drawable currentIcon;
            	if(file.isDirectory()){
            		// The folder that is the external storage directory itself is placed in its
            		// own list so it appears above all other folders.
            		if (file.getAbsolutePath().equals(mSdCardPath)) {
            			currentIcon = getResources().getDrawable(R.drawable.folder);
                        ImFileSelectItem it = new ImFileSelectItem(file.getName(), currentIcon);
                        mListSdCard.add(it);
					}else {
            			currentIcon = getResources().getDrawable(R.drawable.folder);
                        ImFileSelectItem it = new ImFileSelectItem(file.getName(), currentIcon);
                        mListDir.add(it);
					}
            		
                }
                else if(file.isFile()){
                    String fileName = file.getName();
                    String ext = FileUtil.getExtension(fileName);
                    currentIcon = Utils.getDrawableByMimetype(this, ext);
                    ImFileSelectItem it = new ImFileSelectItem(file.getName(), currentIcon);
                    // Marks the entry as a file for the adapter; folders keep the default value.
                    it.mFileable = true;
                    
                    mListFile.add(it);
                }
            }
        }

        // Sort file and directory lists
        Collections.sort(mListDir);
        Collections.sort(mListFile);
        addAllElements(directoryEntries, mListSdCard);
        addAllElements(directoryEntries, mListDir);
        addAllElements(directoryEntries, mListFile);
        
        // A new adapter is created on every refresh, so any file highlight set through mPosition
        // is lost when the folder changes.
        FileListItemAdapter itla = new FileListItemAdapter(this);
        itla.setListItems(directoryEntries);
        setListAdapter(itla);
    }
    
    private void addAllElements(List<ImFileSelectItem>addTo, List<ImFileSelectItem> addFrom)
    {
        int size = addFrom.size();
        for (int i = 0; i < size; i++)
        {
            addTo.add(addFrom.get(i));
        }
    }
    
    // React on selected file.
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        String clickedOne =
                directoryEntries.get(position).mText;
        // A ".." entry goes up one level. Any other name is resolved against the current folder
        // with FileUtil.getFile.
        if (clickedOne.equals("..")) {
            upOneLevel();
        }
        else
        {
        	String curdir = currentDirectory.getAbsolutePath();
        	String file = directoryEntries.get(position).mText;
            File clickedFile = FileUtil.getFile(curdir, file);
            if (clickedFile != null) {
            	if (clickedFile.isDirectory())
                    mStepsBack++;
            	else
            	{
            		// Clicking a file highlights its row in the adapter before browseTo updates
            		// the selection and enables the confirm button.
            		FileListItemAdapter la = (FileListItemAdapter)getListAdapter();
            		la.mPosition = position;
            		la.notifyDataSetChanged();
            	}
                browseTo(clickedFile);
			}
        }

    }
    
    private void getSdCardPath(){
        File sdCardDir = Environment.getExternalStorageDirectory();
        mSdCardPath = sdCardDir.getAbsolutePath();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	// Back closes the picker at once with no result set here, rather than going up a folder,
    	// and resets the step counter.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            mStepsBack = 0;
            finish();
            ret = true;
        }
        else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_topbar_iv_left:
			finish();
			break;
		// The confirm button can only be clicked while browseTo has it enabled, which happens when
		// mPath names a file.
		case R.id.im_topbar_tv_right:
			pickFileOrDirectory();
			break;
		default:
			break;
		}
	}
}
