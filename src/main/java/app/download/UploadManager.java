/*
 * Runs file uploads as AsyncTasks whose start is gated by the shared session: each new upload is
 * parked in the session's paused map under its key, and a start is allowed only while the session
 * counts fewer than two tasks. A task reads the local file, sends only the bytes past the offset
 * saved by an earlier run, records progress in the database, and once the whole file is sent posts
 * the item's JSON to "UGC.aspx". handleServerResponse turns the outcome into a notification and a
 * database state, then calls complete. complete removes the task from the session and, when
 * seamless data is allowed, starts the next paused key.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import app.listeners.FileDownloadListener;
import app.net.tasks.ApiClient;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Context used for the API client, resources and local broadcasts. The queue state
 * itself lives in the SessionState session, so several instances share it.
 */
public class UploadManager {

	public Context context;
	/**
	 * The task most recently started by startNextTask. complete sets it back to null.
	 */
	AsyncTask task;

	public UploadManager(Context context) {
		this.context = context;
	}

	/**
	 * If the key has no stored task, the upload is queued. If it has one that is not RUNNING
	 * (PENDING or FINISHED), the stale entry is dropped and the upload is queued again. If the
	 * stored task is running, the call does nothing.
	 */
	public void enqueue(FileDownloadListener listener, String key,
			int percent, String url, UploadedVO uploadedVO) {
		
		if (!SessionState.getInstance().getSession().getTasks().containsKey(key)) {
			queueTask(listener, key, percent, url, uploadedVO);
		} else {
			AsyncTask existingTask = (AsyncTask) SessionState.getInstance().getSession().getTasks()
					.get(key);
			if (!existingTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				SessionState.getInstance().getSession().getTasks().remove(key);
				queueTask(listener, key, percent, url, uploadedVO);
			}
		}

	}

	/**
	 * Starts at most one upload per call, and only while fewer than two tasks are counted. The
	 * paused map is locked while its first key is taken. The entry is executed and moved into the
	 * session's tasks only when the database still marks that key as uploading. Otherwise it stays
	 * paused and nothing starts.
	 */
	private synchronized void startNextTask() {
		if (SessionState.getInstance().getSession().getTaskCount() < 2) {
			synchronized (SessionState.getInstance().getSession().getPaused()) {
				Iterator<String> iterator = SessionState.getInstance()
						.getSession().getPaused().keySet().iterator();
				if (iterator.hasNext()) {
					String key = iterator.next();
					if (DbManager.getInstance().isFileUploading(key)) {
						// execute("") returns the task itself, so it can be registered under the
						// same key right away.
						task = ((UploadTask) SessionState.getInstance().getSession().getPaused()
								.remove(key)).execute("");
						SessionState.getInstance().getSession().addTask(key,
								(UploadTask) task);
					}
				}
			}
		}
	}

	/**
	 * A percent of 100 or more is not uploaded; it goes straight to the listener as complete.
	 * Below 100, a fresh request is built with resume false and no DataVO.
	 */
	private void queueTask(FileDownloadListener listener, String key,
			int percent, String url, UploadedVO uploadedVO) {
		if (percent < 100) {
			boolean resume = false;
			UploadRequest request = new UploadRequest(key, percent, url,
					listener, null, resume, uploadedVO);
			try {
				SessionState.getInstance().getSession().getPaused()
						.put(key, new UploadTask(request));
			} catch (Error ex) {
				Utils.logException(null, "", "");
			}
			// Starts at once only when no task is counted. For example, with one task counted the
			// new entry just waits in the paused map until a running task reaches complete and
			// calls startNextTask.
			if (SessionState.getInstance().getSession().getTaskCount() < 1) {
				startNextTask();
			}
		} else {
			if (listener != null) {
				listener.onFileDownloadComplete(percent, context, key);
			}
		}
	}

	/**
	 * One upload. It observes pause, stop and cancel signals through update, which set the flags
	 * that the read loop checks.
	 */
	class UploadTask extends AsyncTask<String, Integer, String> implements
			Observer {
		/**
		 * Checked on each pass of the read loop after a read. It stops the loop but does not
		 * cancel the AsyncTask itself.
		 */
		boolean cancelRequested = false;
		/**
		 * Stays -1 until the first chunk is accepted and saved. handleServerResponse branches on
		 * this value.
		 */
		private int progress = -1;
		private boolean paused = false;
		/**
		 * When set, the database record is deleted even after a paused state was saved.
		 */
		boolean stopRequested;
		/**
		 * Holds the byte count of the latest read, or -1 after end of file.
		 */
		int bytesRead = 0;
		UploadRequest request;
		ApiClient apiClient;

		public UploadTask(UploadRequest request) {
			this.request = request;
			// Used only for the final JSON request sent after the whole file is uploaded.
			apiClient = new ApiClient(context);
		}

		/**
		 * Always returns null; the value returned by uploadFile is discarded. On an
		 * OutOfMemoryError, handleServerResponse(null) is called here, so the task still goes
		 * through complete. Other exceptions are only logged.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {

				uploadFile(request);

			}

			catch (Exception ex) {

				Utils.logCrashToFile(298, "URL " + request.getUrl() + " Error:"
						+ ex.toString(), SessionState.getInstance()
						.getDeviceId(context), context, ex);

				Utils.logException(ex, "", "");
			} catch (OutOfMemoryError oEx) {
				handleServerResponse(null);

			}
			return null;
		}

		/**
		 * Returns "filedeleted" if the file is gone. Every outcome is reported through
		 * handleServerResponse, which also finishes the task.
		 */
		private String uploadFile(UploadRequest request) {

			// Spaces in the URL become %20 before any request is sent.
			String url = request.getUrl().replace(" ", "%20");
			String response = null;
			int MAX_BUFFER_SIZE = 0;
			InputStream inputStream = null;
			byte[] buffer = null;

			String device_id = SessionState.getInstance().getDeviceId(context);

			try {
				UploadedVO uploadedVO = null;

				if (this.request.getUploadedVO() != null) {
					uploadedVO = request.getUploadedVO();
				}

				String filepath = null;
				String extension = null;
				// The extension is the text after the last dot. For example, "/x/clip.mp4" gives
				// "mp4", and a path with no dot gives the whole path.
				if (request.getKey() != null) {
					filepath = uploadedVO.getFilePath();
					extension = filepath.substring(
							filepath.lastIndexOf(".") + 1, filepath.length());
				}
				File f = null;
				// Existence is checked only when external storage is mounted. A missing file
				// reaches handleServerResponse with progress still -1. The record is first saved
				// and then deleted there, so the "filedeleted" notification branch is not reached.
				if (Utils.isExternalStorageMounted() && uploadedVO != null && filepath != null) {
					f = new File(filepath);
					if (!f.exists()) {
						handleServerResponse("filedeleted");
						return "filedeleted";
					}
				}

				inputStream = new FileInputStream(f);
				// The byte offset already uploaded in an earlier run. It is compared against the
				// running count of bytes read.
				int totalBytesRead = (int) uploadedVO.getBytes();
				FileBody file_body = new FileBody(f);
				// The buffer is sized to the file's full length, so one read can return the whole
				// file. read may still return fewer bytes, and the loop handles that.
				MAX_BUFFER_SIZE = (int) file_body.getContentLength();
				// bytes read from the file so far, including the part uploaded earlier
				int bytesReadFromFile = 0;

				buffer = new byte[MAX_BUFFER_SIZE];
				while ((bytesRead = inputStream.read(buffer, 0,
						MAX_BUFFER_SIZE)) != -1 && !cancelRequested) {

					bytesReadFromFile += bytesRead;
					// chunks already uploaded before are skipped; of a chunk, only the bytes read and
					// not yet uploaded are sent
					if (totalBytesRead < bytesReadFromFile) {

						// Sends only the tail of this read that lies past the saved offset. For
						// example, with 300 bytes already saved and a 1000-byte read, the copy
						// spans indexes 1000-(1000-300)=300 to 1000. That is 700 bytes, sent with
						// offset "300".
						response = Utils.uploadChunkToServer(url,
                                9091, context, Arrays.copyOfRange(buffer, bytesRead - (bytesReadFromFile - totalBytesRead), bytesRead),
								request.getKey(), totalBytesRead + "", uploadedVO.getType(), extension);

						try {
							// A JSON reply with "success" stores the profile image URL in the
							// meta, saves it, and deletes the cached png. If success is "1",
							// progress becomes 100 and handleServerResponse(null) finishes the
							// task. That path deletes the record but does not save a sent draft. A
							// reply that is not a JSON object, including a bare "1", lands in the
							// catch below, which routes the profile-image failure notification
							// before the loop goes on.
							JSONObject obj = new JSONObject(response);
							if (obj.has("success")) {
								String success = obj.optString("success");
								String profileImageUrl = obj
										.optString("profile_image_url");

								//Setting the profile image url and storing it in DB
								SessionState.getInstance().getMeta().getUserVO()
										.setUser_profile_image(profileImageUrl);
								DbManager.getInstance().updateMetaData(
										SessionState.getInstance().getMeta());

								File fonlyText = new File(context.getFilesDir()
										+ "/dhq/Images/"
										+ DbManager.getInstance().getUserId(
												device_id)
										+ SessionState.getInstance().getMeta()
												.getUserVO().getName() + ".png");
								Utils.deleteRecursively(fonlyText);

								if (success.equals("1")) {
									progress = 100;
									Utils.sendLocalBroadcast(
											"action_download_profile_image",
											context, null);
									String Summary = null;
									handleServerResponse(Summary);
									return null;
								}
							}

						} catch (Exception ex) {
							Utils.logMessage("d", "HERE I GOT EXCEPTION",
									ex.toString());
							NotificationHandler
									.routeNotification(
                                            context,
                                            context.getResources()
                                                    .getString(
                                                            R.string.systemmessage),
                                            context.getResources().getString(
                                                    R.string.failed_to_upload_profile_image),
                                            11, 0,false, "");
						}

						// Any reply other than "1" (ignoring case) ends the loop. Progress then
						// stays below 100, so the response later becomes null.
						if (response.equalsIgnoreCase("1") == false) {
							break;

						}
						// The percentage is the bytes read over the file length, truncated. For
						// example, 1000 of 2000 bytes gives 50.
						totalBytesRead = bytesReadFromFile;
						int current = (int) ((((float) totalBytesRead) * 100.0) / (float) MAX_BUFFER_SIZE);
						// The database write and progress publish happen only when the integer
						// percent changes. The saved byte count is what a later run resumes from.
						if (progress != current) {
							progress = current;
							uploadedVO.setUploading(true);
							uploadedVO.setBytes(totalBytesRead);
							uploadedVO.setPercentage(progress);
							DbManager.getInstance().saveFileUploading(uploadedVO);
							publishProgress(progress);
						}

					}
				}
				// Only a complete upload sends the item's JSON. With seamless data off the
				// response is "offline", which handleServerResponse maps to the no-connectivity
				// notification and stores as pending access.
				if (progress == 100) {
					if (Utils.isSeamlessDataAllowed(context)) {
						String jsonObject = uploadedVO.getJsonObject();
						response = apiClient.sendRequest(jsonObject,
								"UGC.aspx", 9091);
					} else {
						response = "offline";
					}
				} else {
					// A cancelled or partial upload reports null, and the state is saved according
					// to the paused flag.
					response = null;
				}

			}

			catch (Exception ex) {
				// Any failure in the steps above becomes a null response after logging, so
				// handleServerResponse still runs below.
				response = null;
				Utils.logCrashToFile(350, "URL " + url + " Error:"
						+ ex.toString(), device_id, context, ex);

				Utils.logException(ex, "", "");
			}
			// The common exit: every normal path through the loop ends here or at one of the early
			// handleServerResponse calls.
			handleServerResponse(response);
			return null;
		}

		/**
		 * Runs on the UI thread before doInBackground. The listener is held weakly and may already
		 * be collected, so it is null-checked.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (request.listener.get() != null) {
				((FileDownloadListener) request.listener.get())
						.onFileDownloadStarted();
			}
			Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);
		}

		/**
		 * The value itself is not used; the broadcast lets receivers reread the upload state.
		 */
		protected void onProgressUpdate(Integer... values) {
			values[0].intValue();
			Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// result is always null here, because doInBackground returns null.
			handleResult(result);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled(String result) {
			handleCancel(result);
		}

		/**
		 * Passes an empty response. When progress is 99 or 100, parsing "" fails and the JSON
		 * catch routes the server_exception notification.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			((FileDownloadListener) request.listener.get())
					.onFileDownloadCancel();
			String Summary = "";
			handleServerResponse(Summary);
		}

		protected void handleCancel(String result) {
			super.onCancelled(result);
			((FileDownloadListener) request.listener.get())
					.onFileDownloadCancel();
			handleServerResponse(result);
		}

		/**
		 * Settles the upload by progress. At 99 or 100, it deletes the uploading record and
		 * interprets the server reply. If paused, it saves the percentage with uploading false so
		 * a later run can resume. Otherwise it saves the percentage with uploading true. It always
		 * ends in complete.
		 */
		private void handleServerResponse(String response) {

			boolean isValid = false;
			// 99 is treated the same as 100 and normalised to it before the record is deleted.
			if ((progress >= 99 && progress <= 100)) {
				progress = 100;
				DbManager.getInstance().deleteRecord(request.getKey(),
						"file_uploading_table", "_cid");
				if (response != null) {
					try {
						JSONObject vo = new JSONObject(response);
						String resp = null;
						// A "cid" in the reply is the only outcome that marks the upload valid and
						// leads to the sent-draft save below.
						if (vo.has("cid")) {
							request.getUploadedVO().setContentcid(
									vo.getString("cid"));
							isValid = true;
							NotificationHandler
									.routeNotification(
                                            context,
                                            context.getResources().getString(
                                                    R.string.systemmessage),
                                            context.getResources().getString(
                                                    R.string.file_sent_succesfully),
                                            11, 0,false, "");
						} else if (vo.has("resp")) {
							// Each known "resp" code maps to its own message. Unknown codes use
							// the unknown_error text with the code appended.
							resp = vo.optString("resp");
							if (resp.equalsIgnoreCase("0")) {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.server_exception),
                                                11, 0,false, "");
							} else if (resp.equalsIgnoreCase("2")) {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.no_right_ugc),
                                                11, 0,false, "");
							} else if (resp.equalsIgnoreCase("3")) {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.ugc_title_exists),
                                                11, 0,false, "");
							} else if (resp.equalsIgnoreCase("4")) {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.file_extension_unsupported),
                                                11, 0,false, "");
							} else if (resp.equalsIgnoreCase("5")) {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.contenttype_unsupported),
                                                11, 0,false, "");
							} else if (resp.equalsIgnoreCase("6")) {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.conversion_failed),
                                                11, 0,false, "");
							} else if (resp.equalsIgnoreCase("7")) {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.ugc_upload_failed),
                                                11, 0,false, "");
							} else if (resp.equalsIgnoreCase("9")) {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.ugc_push_licence_expired),
                                                11, 0, false, "");
							} else {
								NotificationHandler
										.routeNotification(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                R.string.systemmessage),
                                                context.getResources()
                                                        .getString(
                                                                R.string.unknown_error)
                                                        + resp, 11,
                                                0,false, "");
							}
						}
					} catch (JSONException jex) {
                        // Any reply that is not a JSON object first stores the item's JSON as
                        // pending access for "UGC.aspx". The reply is then matched as a keyword
                        // such as "timedout", "wrongsettings", "offline" or "filedeleted".
                        Utils.addPendingAccess(request.getUploadedVO().getJsonObject(), "UGC.aspx", context);
						if (response.equalsIgnoreCase("timedout")) {
							NotificationHandler
									.routeNotification(
                                            context,
                                            context.getResources().getString(
                                                    R.string.systemmessage),
                                            context.getResources().getString(
                                                    R.string.connection_timeout_exception),
                                            11, 0,false, "");
						} else if (response.equalsIgnoreCase("wrongsettings")) {
							NotificationHandler
									.routeNotification(
                                            context,
                                            context.getResources().getString(
                                                    R.string.server_connection_error),
                                            context.getResources().getString(
                                                    R.string.wrongproxysettings),
                                            16, 0,false, "");
						} else if (response.equalsIgnoreCase("offline")) {
							NotificationHandler
									.routeNotification(
                                            context,
                                            context.getResources().getString(
                                                    R.string.systemmessage),
                                            context.getResources().getString(
                                                    R.string.no_connectivity),
                                            11, 0,false, "");
						} else if (response.equalsIgnoreCase("filedeleted")) {
							NotificationHandler
									.routeNotification(
                                            context,
                                            context.getResources().getString(
                                                    R.string.systemmessage),
                                            context.getResources().getString(
                                                    R.string.content_deleted_by_user),
                                            11, 0,false, "");
						} else {
							NotificationHandler
									.routeNotification(
                                            context,
                                            context.getResources().getString(
                                                    R.string.systemmessage),
                                            context.getResources().getString(
                                                    R.string.server_exception),
                                            11, 0,false, "");
						}
						Utils.logException(jex, "", "");
					}
				}
				// Only a reply with "cid" sets isValid, so only that outcome saves the item as a
				// sent draft.
				if (isValid)
					DbManager.getInstance().saveSentDraft(
							request.getUploadedVO(), "sent");

			} else if (paused) {
				// Saving uploading false together with the byte offset recorded during the loop
				// lets a later enqueue resume past the bytes already sent.
				request.getUploadedVO().setPercentage(progress);
				request.getUploadedVO().setUploading(false);
				DbManager.getInstance().saveFileUploading(request.getUploadedVO());
			}
			else {
				request.getUploadedVO().setPercentage(progress);
				request.getUploadedVO().setUploading(true);
				DbManager.getInstance().saveFileUploading(request.getUploadedVO());
			}
			// At progress -1 no chunk was accepted. On stop, the record saved just above is
			// removed.
			if (progress == -1 || stopRequested) {
				DbManager.getInstance().deleteRecord(request.getKey(),
						"file_uploading_table", "_cid");
			}

			complete();

		}

		/**
		 * Removing the key from the session lowers the task count, so startNextTask can admit
		 * another upload. With seamless data off, no next task starts here, and paused entries
		 * wait for a later enqueue.
		 */
		private void complete() {
			task = null;
			SessionState.getInstance().getSession().removeTask(request.getKey());
			if (request.listener.get() != null) {
				((FileDownloadListener) request.listener.get())
						.onFileDownloadComplete(progress, context,
								request.getKey());
			} else {
				// With the listener gone, a "Stop_Download" broadcast is sent in place of the
				// completion callback.
				Utils.sendLocalBroadcast("Stop_Download", context, null);
			}

			Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);
			if (Utils.isSeamlessDataAllowed(context)) {
				startNextTask();
			}
		}

		@Override
		public void update(Observable observable, Object data) {
			if (data.equals("paused")) {
				paused = true;
				setCancelRequested(true);
			} else if(data.equals("stop")) {
				paused = true;
				stopRequested = true;
				setCancelRequested(true);
			}
			else if (((Boolean) data) == true) {
				setCancelRequested(true);
			}

		}

		public void setCancelRequested(boolean bvalue) {
			cancelRequested = bvalue;
		}

	}

}
