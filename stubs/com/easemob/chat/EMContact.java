// Stand-in for the EaseMob chat SDK: something one can chat with (a user or a group).
package com.easemob.chat;

public class EMContact {
}
