/*
 * Posts a new comment for an event, with optional image, file and video attachments, and returns
 * the parsed result. doAction builds a multipart CommentCreateRequest, puts it on the shared
 * Volley queue and blocks on a RequestFuture until the server answers. The response body goes to
 * CommentCreateParser. When a file was attached, the created comment is also recorded as a local
 * DocumentFile marked downloaded, with the file content saved from its Uri.
 */
package com.valreren.app.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.valreren.app.next.app.section.comment_wall.CommentCreateRequest;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.next.request.FailRequestException;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentCreateParser;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;

public class ApiCreateCommentTask extends ApiTask{
	/**
	 * Inputs captured by the constructor and read once in doAction; app_name picks which local
	 * database the DocumentFile is stored in.
	 */
	private AppEvent appEvent;
	private final String app_name;
	private String body;
	private String agenda_id;
	private File image;
	private Uri file;
	private Uri video;
	private String thread_id;
	private String response_id;
	
	public ApiCreateCommentTask(ApiTaskListener listener, String app_name, AppEvent event, String body, String agenda_id, File image, Uri file, Uri video, String thread_id, String response_id) {
		super(listener);
		
		this.app_name = app_name;
		this.appEvent = event;
		this.body = body;
		this.agenda_id = agenda_id;
		this.image = image;
		this.file = file;
		this.thread_id = thread_id;
		this.response_id = response_id;
		this.video = video;
	}

	private Context getContext()
	{
		return valrerenContext.getContext();
	}
	
	@Override
	protected Integer getAction() {
		return 9;
	}

	@Override
	protected Object doAction() throws ApiException, FailRequestException, IOException {

		NetworkResponse response = null;
		try {
			Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();
			
			
			// The request goes on the app's one Volley queue, and the future blocks this task's
			// thread until the response or an error arrives.
			RequestQueue queue = RequestManager.getInstance(valrerenContext.getContext()).getRequestQueue();
			RequestFuture<NetworkResponse>  future = RequestFuture.newFuture();
			ContentResolver cr = valrerenContext.getContext().getContentResolver();
			HashMap<String, Uri> files = new HashMap<String, Uri>();
			
			// The map is keyed "file" and "video" and stays empty when neither Uri is set; the
			// request reads the Uri contents through the ContentResolver.
			if(this.file != null || this.video != null){
				if(this.file != null){
					files.put("file", this.file);
				}
				
				if(this.video != null){
					files.put("video", this.video);
				}
			}
			
			// With event id 42 this yields the configured API base followed by
			// "/api/comment/42/create".
			String POST_URL = valrerenContext.getAppPref().getApiUrl().concat(String.format("/api/comment/%s/create", this.appEvent.id));
			List<NameValuePair> postData = valrerenContext.getBasicData(this.appEvent);
			// The same future is passed as both the success listener and the error listener, so
			// either outcome completes future.get() below.
			CommentCreateRequest request = new CommentCreateRequest( postData, POST_URL, this.body, this.thread_id, this.response_id, token.getAccessToken(),cr, files, this.image, future, future);
			queue.add(request);
			
			response = future.get();
			
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new FailRequestException();
		} catch (ExecutionException e) {
			e.printStackTrace();
			throw new FailRequestException();
		}
		
		if (response==null)
			throw new ApiException();
	
		
		// The body bytes are decoded with the platform default charset; the parser keeps the
		// created comment and is itself the task result.
		CommentCreateParser parser = new CommentCreateParser(new String(response.data), this.appEvent);
		parser.parser();
		
		// Only the generic file attachment is mirrored locally; image and video uploads are not
		// recorded here.
		if(this.file!=null)
		{
			DatabaseHelper db = DatabaseHelper.getInstance(this.getContext(), this.app_name);
			try {
				Comment comment = parser.getComment();
				// The document shares the new comment's id. If none exists yet, it is built from
				// the comment and the file content is written to local storage before the row is
				// saved.
				DocumentFile df = db.getDocumentById(parser.getComment().id);
				if(df==null)
				{			
					df = new DocumentFile();
					df.hydrate(comment);
					df.setDownloaded(true);
					DocumentFile.save(this.getContext(), df, this.file);					
					db.getDao(DocumentFile.class).createOrUpdate(df);
				}
				df.setDownloaded(true);
				db.getDao(DocumentFile.class).createOrUpdate(df);
			} catch (SQLException e) {
				// A database error is logged and swallowed, so the task still returns the parser;
				// the helper is closed in every case.
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return parser;
	}
	
}
