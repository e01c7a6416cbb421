/*
 * Subclass of MsgList that adds no fields or methods of its own.
 */
package net.quatenex.szxy.nx.android.entity;

public class MsgList4FriendRequest extends MsgList {

    private static final long serialVersionUID = -6145513755550704017L;

}
