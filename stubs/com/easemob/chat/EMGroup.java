// Stand-in for the EaseMob chat SDK: a group chat; one live instance per group in the process.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMGroup extends EMContact {
	private final String groupId;
	String groupName;
	private final String owner;
	private final boolean allowInvites;
	/** The owner first; changed in place, so a list handed out stays current. */
	final List<String> members = new ArrayList<String>();
	/** Members who blocked this group's messages. */
	final Set<String> blockedBy = new HashSet<String>();

	EMGroup(String groupId, String groupName, String owner, boolean allowInvites) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.allowInvites = allowInvites;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return members;
	}

	/** Whether members other than the owner may invite. */
	public boolean isAllowInvites() {
		return allowInvites;
	}

	/** Whether the logged-in user blocked this group's messages. */
	public boolean getMsgBlocked() {
		synchronized (EMChatManager.LOCK) {
			return blockedBy.contains(EMChatManager.getInstance().currentUser);
		}
	}
}
