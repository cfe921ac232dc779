/*
 * Keeps upload tasks in a map keyed by chat id, alongside a second map exposed only through its
 * getter. As an Observer, it sets the cancel-requested flag on every registered task when notified
 * with Boolean true.
 */
package app.download;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class DownloadRegistry implements Observer {
	/**
	 * Keyed by chat id; adding a task under an existing key replaces the earlier task.
	 */
	private HashMap tasks = new HashMap();
	private HashMap paused = new HashMap();

	public int getTaskCount()
	{
		return tasks.size();
	}

	public HashMap getTasks()
	{
		return tasks;
	}

	public HashMap getPaused()
	{
		return paused;
	}

	public void addTask(String ChatId,
			UploadManager.UploadTask task)
	{
		tasks.put(ChatId, task);
	}

	public void removeTask(String chatId)
	{
		tasks.remove(chatId);
	}

	// ----------------------------------------------------------------------------------------------
	// Ask every task to cancel when notified with true
	// ----------------------------------------------------------------------------------------------

	@Override
	public void update(Observable observable, Object data)
	{
		// The notification data must be a Boolean: another type fails the cast, and null fails
		// unboxing.
		if ((Boolean) data)
		{
			for (Map.Entry item : (Set<Map.Entry>) tasks.entrySet())
			{
				((UploadManager.UploadTask) item.getValue()).setCancelRequested(true);
			}
		}
	}
}
