/*
 * Implemented by screens that take consultation updates as JSON text.
 */
package com.wellebex.medclientuikit.listener;

/** A screen that shows consultation news. */
public interface IConsultationListener {

	void updateConsultationInfo(String jsonString);
}
