/*
 * Empty abstract class declaring no members, fields or behavior here.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

public abstract class MailSdRestorePlaceholder
{
}
