/*
 * ToolbarReceiver casts its context to this interface and passes it the broadcast's data text.
 */
package com.wellebex.medclientuikit.listener;

/** A screen that shows the unread message count; jsonString is {"count":n}. */
public interface IMessageListener {

	void updateMessageInfo(String jsonString);
}
