/*
 * Binds a PhotoBrowserView to page scripts: setView stores the view, and every accessor then
 * delegates to it. Path and description lists are converted between Rhino arrays and
 * ArrayList<String> in both directions. Until setView has been called, the view field is null.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.PhotoBrowserView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

public class JSPhotoBrowserValue extends JSCtrlValue{

    private static final long serialVersionUID = -3393551364294376583L;
    
    private PhotoBrowserView pBrowserView;
    
    @Override
    public void setView(View view) {
        // A view of any other type throws ClassCastException here.
        pBrowserView=(PhotoBrowserView)view;

    }    

    public String jsGet_id() {
        return pBrowserView.getID();
    }
    
    public String jsGet_name() {
        return pBrowserView.getName();
    }

    public int jsGet_length() {
        return pBrowserView.getLength();
        
    }

    public String jsGet_className() {
        return pBrowserView.getCssClassName();
    }

    public void jsSet_className(String className) {
        pBrowserView.setCssClassName(className);
        
    }
    
    public Object jsFunction_getImgPaths(){
        ArrayList<String> fileList=pBrowserView.getImgPaths();
        // The JS array is built in the global scope from toArray(), so it reflects the list at the
        // moment of the call.
        return  JScript.js_context_.newArray(JScript.js_global, fileList.toArray());
    }
    
    public void jsFunction_setImgPaths(Object paths){
        // The argument must be a Rhino NativeArray, and each element is cast to String.
        NativeArray array = (NativeArray) paths;
        int size = (int) array.getLength();
        ArrayList<String> paramlist = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            paramlist.add((String) array.get(i, null));
        }
        pBrowserView.setImgPaths(paramlist);
    }
    public String jsFunction_getImgPath(int index) {
        // Indexes into the view's path list; an out-of-range index throws
        // IndexOutOfBoundsException.
        return pBrowserView.getImgPaths().get(index);
        
    }
    public void jsFunction_setImgPath(int index, String path) {
        pBrowserView.setImgPath(index, path);
        
    }
    public String jsFunction_getPhotoDescribes(){
        // Returns the view's single description string, unlike jsFunction_getPhotoAllDescribes,
        // which returns one entry per photo.
        return  pBrowserView.getDescribe();
    }
    
    public void jsFunction_setPhotoDescribes(String desc){
        pBrowserView.setDescribe(desc);
    }
    public void jsFunction_setPhotoDescribe(int index,String describe){
        pBrowserView.setDescribe(index, describe);
    }
    public Object jsFunction_getPhotoAllDescribes(){
        ArrayList<String> desList=pBrowserView.getAllDescribes();
        return  JScript.js_context_.newArray(JScript.js_global, desList.toArray());
    }

    public String jsGet_objName() {
        // Fixed object name for this control type.
        return "photobrowser";
    }

    @Override
    public String getClassName() {
        return "JSPhotoBrowserValue";
    }

    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }

}
