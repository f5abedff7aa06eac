/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package ru.peldatro.meanwhileinrussia.exceptions;

public class UserPublishAccessForbiddenException extends Exception
{
	public UserPublishAccessForbiddenException()
	{
		super();
	}
}
