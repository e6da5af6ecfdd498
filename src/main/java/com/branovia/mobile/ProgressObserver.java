package com.branovia.mobile;

/**
 * Told the progress of a long piece of work, to show it to the user.
 */
public interface ProgressObserver
{
	void setWorkProgressMessage(String message);
}
