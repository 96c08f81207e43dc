// Stand-in for the EaseMob chat SDK: in-memory groups shared by the whole process. The logged-in
// user acts; what happens to other members (invited, removed, group destroyed) is told to the
// group change listeners when that member next logs in.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static final int INVITED = 0;
	private static final int REMOVED = 1;
	private static final int DESTROYED = 2;

	private static final EMGroupManager instance = new EMGroupManager();

	/** All groups by id. */
	final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();
	/** Per user: events waiting for that user's next login. */
	private final Map<String, List<Event>> pending = new HashMap<String, List<Event>>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		listeners.add(listener);
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
		listeners.remove(listener);
	}

	/** Invitees always join at once here. */
	public void setAutoAcceptInvitation(boolean value) {
	}

	/** Groups live in memory; nothing to load. */
	public void loadAllGroups() {
	}

	public EMGroup getGroup(String groupId) {
		synchronized (EMChatManager.LOCK) {
			return groups.get(groupId);
		}
	}

	/** The groups the logged-in user is a member of. */
	public List<EMGroup> getAllGroups() {
		synchronized (EMChatManager.LOCK) {
			String me = EMChatManager.getInstance().currentUser;
			List<EMGroup> mine = new ArrayList<EMGroup>();
			for (EMGroup g : groups.values()) {
				if (g.members.contains(me)) {
					mine.add(g);
				}
			}
			return mine;
		}
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			me();
			return getAllGroups();
		}
	}

	/** The live instance, the same one getGroup returns. */
	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			me();
			return group(groupId);
		}
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		synchronized (EMChatManager.LOCK) {
			groups.put(group.getGroupId(), group);
		}
	}

	/** Members other than the owner may invite when allowInvite is true. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite)
			throws EaseMobException {
		return create(groupName, members, allowInvite);
	}

	/** Only the owner may invite; joining by application is not offered here. */
	public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApproval)
			throws EaseMobException {
		return create(groupName, members, false);
	}

	public void changeGroupName(String groupId, String groupName) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			ownedGroup(groupId, "only group owner can change group name").groupName = groupName;
		}
	}

	public void addUsersToGroup(String groupId, String[] users) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			EMGroup g = ownedGroup(groupId, "only group owner can add members");
			add(g, users, me(), null);
		}
	}

	public void inviteUser(String groupId, String[] users, String reason) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String me = me();
			EMGroup g = group(groupId);
			if (!me.equals(g.getOwner()) && !g.isAllowInvites()) {
				throw new EaseMobException("only group owner can invite members");
			}
			add(g, users, me, reason);
		}
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			EMGroup g = ownedGroup(groupId, "only group owner can remove members");
			if (g.members.remove(username)) {
				g.blockedBy.remove(username);
				queue(username, REMOVED, g, null, null);
			}
		}
	}

	/** The owner cannot leave; the group and the member's conversation with it are gone for them. */
	public void exitFromGroup(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String me = me();
			EMGroup g = group(groupId);
			if (me.equals(g.getOwner())) {
				throw new EaseMobException("group owner can not exit group, destroy it instead");
			}
			g.members.remove(me);
			g.blockedBy.remove(me);
			EMChatManager.getInstance().removeConversation(me, groupId);
		}
	}

	/** The owner destroys the group; everyone loses it and their conversation with it. */
	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			EMGroup g = ownedGroup(groupId, "only group owner can destroy group");
			groups.remove(groupId);
			EMChatManager.getInstance().removeConversations(groupId);
			for (String member : g.members) {
				queue(member, DESTROYED, g, null, null);
			}
		}
	}

	public void blockGroupMessage(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String me = me();
			EMGroup g = group(groupId);
			if (me.equals(g.getOwner())) {
				throw new EaseMobException("group owner can not block group messages");
			}
			g.blockedBy.add(me);
		}
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String me = me();
			group(groupId).blockedBy.remove(me);
		}
	}

	/** Tells the listeners what happened to this user's groups while logged out. */
	void tellPending(String user) {
		List<Event> events;
		synchronized (EMChatManager.LOCK) {
			events = pending.remove(user);
		}
		if (events == null) {
			return;
		}
		for (Event e : events) {
			for (GroupChangeListener l : listeners) {
				switch (e.kind) {
				case INVITED:
					l.onInvitationReceived(e.groupId, e.groupName, e.inviter, e.reason);
					break;
				case REMOVED:
					l.onUserRemoved(e.groupId, e.groupName);
					break;
				case DESTROYED:
					l.onGroupDestroy(e.groupId, e.groupName);
					break;
				}
			}
		}
	}

	private EMGroup create(String groupName, String[] members, boolean allowInvites) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String me = me();
			EMGroup g = new EMGroup(EMMessage.newId(), groupName, me, allowInvites);
			g.members.add(me);
			groups.put(g.getGroupId(), g);
			add(g, members, me, null);
			return g;
		}
	}

	private void add(EMGroup g, String[] users, String inviter, String reason) {
		for (String user : users) {
			if (!g.members.contains(user)) {
				g.members.add(user);
				queue(user, INVITED, g, inviter, reason);
			}
		}
	}

	private void queue(String user, int kind, EMGroup g, String inviter, String reason) {
		if (user.equals(EMChatManager.getInstance().currentUser)) {
			return;
		}
		List<Event> events = pending.get(user);
		if (events == null) {
			events = new ArrayList<Event>();
			pending.put(user, events);
		}
		Event e = new Event();
		e.kind = kind;
		e.groupId = g.getGroupId();
		e.groupName = g.getGroupName();
		e.inviter = inviter;
		e.reason = reason;
		events.add(e);
	}

	/** The logged-in user. */
	private String me() throws EaseMobException {
		EMChatManager cm = EMChatManager.getInstance();
		if (!cm.loggedIn) {
			throw new EaseMobException("not logged in");
		}
		return cm.currentUser;
	}

	private EMGroup group(String groupId) throws EaseMobException {
		EMGroup g = groups.get(groupId);
		if (g == null) {
			throw new EaseMobException("group " + groupId + " not found");
		}
		return g;
	}

	private EMGroup ownedGroup(String groupId, String refusal) throws EaseMobException {
		String me = me();
		EMGroup g = group(groupId);
		if (!me.equals(g.getOwner())) {
			throw new EaseMobException(refusal);
		}
		return g;
	}

	private static class Event {
		int kind;
		String groupId;
		String groupName;
		String inviter;
		String reason;
	}
}
