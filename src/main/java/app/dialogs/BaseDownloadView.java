/*
 * An abstract class in the dialogs package that declares no members.
 */
package app.dialogs;

public abstract class BaseDownloadView
{
}
