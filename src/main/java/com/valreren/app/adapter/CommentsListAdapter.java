/*
 * Shows a list of chat-style comments, using a left or right bubble layout depending on whether
 * the author is the signed-in attendee. Each time comments are added, duplicates by id are dropped
 * and the rest are ordered by creation time. getView fills a cached ViewHolder per row with text,
 * an image or a YouTube preview fetched over Volley, a document or video attachment and a quoted
 * parent comment, and sets up taps and long presses on those parts. Every long press goes through
 * showMenu, whose reply action is handed to the listener given to setResponseListener. Document
 * taps go through downloadOrOpenDocument, which records the file in the database and then opens it
 * or starts the download service.
 */
package com.valreren.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.video.VideoPlayerFragment;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.next.app.section.comment_wall.DocumentCommentView;
import com.valreren.app.next.app.section.comment_wall.VideoCommentView;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.next.documents.DownloadDocumentFileService;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The context given to the constructor must be an Activity for inflation, and a FragmentActivity
 * for the video player to be shown.
 */
public class CommentsListAdapter extends BaseListAdapter {

    /**
     * Receives the reply action from the long-press menu, so it must be set through
     * setResponseListener before that menu item is used.
     */
    private ResponseListener responseListener;

	LayoutInflater inflater;

	/**
	 * The two view types are 0 and 1, which keeps them inside the range 0 to getViewTypeCount()
	 * minus one that the list expects.
	 */
	private final static int TYPE_OTHER = 1;
	private final static int TYPE_OWN = 0;

	/**
	 * Set once in the constructor to 200dp by 100dp in pixels, and used to crop both attached
	 * images and YouTube thumbnails.
	 */
	int imagesWidth;
	int imagesHeight;

	/**
	 * Passed to ShowImageActivity as its title when an attached image is opened full screen.
	 */
	private String title;

	public CommentsListAdapter(Context context, String title) {
		super(context);

		// The cast means a non-Activity context fails here with a ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		imagesHeight = Tools.dpToPx(context, 100);
		imagesWidth = Tools.dpToPx(context, 200);

		this.title = title;
	}

	/**
	 * Each add reruns sort. Because sort keeps the first copy of an id and the new comment is
	 * appended last, a comment whose id is already present is dropped instead of replacing the
	 * stored one.
	 */
	public void addItem(Comment comment) {
		items.add(comment);
		sort();
	}

	/**
	 * Accepts any list, but every element must be a Comment, because sort and the rest of the
	 * adapter cast each item.
	 */
	public void addItems(List<?> comments) {
		items.addAll(comments);
		sort();
	}

	@Override
	protected int executeCompare(Object o1, Object o2) {
		// Orders by createdAt ascending, so the oldest comment comes first.
		Comment first = (Comment) o1;
		Comment second = (Comment) o2;
		return first.createdAt.compareTo(second.createdAt);
	}

	@Override
	public int getItemViewType(int position) {
        Comment item = (Comment) getItem(position);
        // The comparison is made again on every call. Equal author and attendee ids select the
        // right-hand "own" layout; any other author gets the left one.
        if (item.author.getId().equals(
				valrerenContext.getUserManager().getUser().getAttendee()
						.getId())) {
			return TYPE_OWN;
		} else {
			return TYPE_OTHER;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, so that the list keeps
		// separate recycling pools and a left row is never reused for a right one.
		return 2;
	}

	/**
	 * Caches the row's view lookups and is stored as the row's tag. One holder is made per
	 * inflated row and is reused for whatever position that row shows next.
	 */
	public static class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView timeAgo;

		public TextView message;
		public ImageView image;
		public ViewGroup bodyContainer;

		public View videoContainer;
		public ImageView videoThumb;
		public TextView videoTitle;


        /**
         * These views show the quoted parent comment when the comment is a reply.
         */
        public ViewGroup response_container;
        public ImageView response_image;
        public TextView response_body;
        public TextView response_author_name;

        public VideoCommentView response_video_comment_view;
        DocumentCommentView document_comment_view;
        VideoCommentView video_comment_view;
	}

	/**
	 * Keeps the first comment seen for each id, in the current order, then sorts by date. For
	 * example, [A(id 1), B(id 2), A2(id 1)] becomes [A, B] before ordering. Deduplication must run
	 * first, because the base sort works on the list assigned here.
	 */
	public void sort(){
		List<String> usedIds = new ArrayList<>();
		List<Comment> finalItems = new ArrayList<>();
		for(Object o: items){
			Comment comment = (Comment)o;
			if(!usedIds.contains(comment.id)){
				usedIds.add(comment.id);
				finalItems.add(comment);
			}
		}
		items = finalItems;
		super.sort();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Computed before inflation so the right layout is chosen. Because the view types are
		// declared, a recycled convertView always has this same type.
		final int itemViewType = getItemViewType(position);

		ViewHolder viewHolder;
		// Work that depends only on the view type, such as the bubble drawable and tint, is done
		// once here. A recycled row keeps its type, so it doesn't need this again.
		if (convertView == null) {
			if (itemViewType == TYPE_OTHER) {
				convertView = inflater.inflate(R.layout.message_list_item_left,
						null);
			} else {
				convertView = inflater.inflate(R.layout.message_list_item_right,
						null);
			}

			viewHolder = new ViewHolder();

			viewHolder.message = (TextView) convertView
					.findViewById(R.id.body);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.photo);

			viewHolder.bodyContainer = (ViewGroup) convertView
					.findViewById(R.id.containerBody);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image);
			viewHolder.timeAgo = (TextView) convertView
					.findViewById(R.id.createdAt);


			viewHolder.videoContainer = convertView
					.findViewById(R.id.videoContainer);
			viewHolder.videoThumb = (ImageView) convertView
					.findViewById(R.id.videoThumb);
			viewHolder.videoTitle = (TextView) convertView
					.findViewById(R.id.videoTitle);


            viewHolder.response_container = (ViewGroup) convertView.findViewById(R.id.response_container);
            viewHolder.response_image = (ImageView) convertView.findViewById(R.id.response_image);
            viewHolder.response_author_name = (TextView) convertView.findViewById(R.id.response_author_name);
            viewHolder.response_video_comment_view = (VideoCommentView) convertView.findViewById(R.id.response_video_comment_view);
            viewHolder.response_body = (TextView) convertView.findViewById(R.id.response_body);
            viewHolder.document_comment_view = (DocumentCommentView) convertView.findViewById(R.id.document_comment_view);
            viewHolder.video_comment_view = (VideoCommentView) convertView.findViewById(R.id.video_comment_view);


			// The quoted-reply box gets a rounded background with 5dp corners, separate from the
			// bubble.
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(Tools.dpToPx(context, 5));
			shape.setColor(Color.parseColor("#ccffffff"));
			viewHolder.response_container.setBackground(shape);

			// Defaults to the left bubble, and own comments switch to the right drawable and
			// color. MULTIPLY tints the bubble image with that color.
			int drawableId = R.drawable.bubble_left;
			int colorId = R.color.bubble_chat_left;
			if (itemViewType == TYPE_OWN) {
				drawableId = R.drawable.bubble_right;
				colorId = R.color.bubble_chat_right;
			}

			Drawable drawable = valrerenContext.getContext().getResources()
					.getDrawable(drawableId);
			drawable.setColorFilter(valrerenContext.getContext()
					.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);

			viewHolder.bodyContainer.setBackgroundDrawable(drawable);

			convertView.setTag(viewHolder);

		} else {
			// A recycled row may still show an earlier comment, so every view below has its
			// visibility, content and listeners set again.
			viewHolder = (ViewHolder) convertView.getTag();
		}

        final Comment comment = (Comment) getItem(position);
		// The comment the row shows now; a YouTube reply that comes late for another one is dropped.
		viewHolder.videoContainer.setTag(comment);
		viewHolder.message.setText(comment.body);
		viewHolder.name.setText(comment.author.name);
		viewHolder.timeAgo.setText(valrerenContext.getPrettyTime().format(
				comment.createdAt));

        // A final copy of the holder so the listeners and the network callbacks below can reach
        // the row's views.
        final ViewHolder viewHolderFinal = viewHolder;
		// The listener stores only the position and looks up the comment when tapped, not when the
		// row is bound.
		viewHolder.photo.setOnClickListener(new CommentListClickListener(
				position));
		viewHolder.name.setOnClickListener(new CommentListClickListener(position));

		// The image, YouTube and plain-text branches exclude each other, and the image wins when a
		// comment has both. Each branch sets the image and video-container visibility and the
		// bubble width and padding, because a recycled row keeps the previous ones.
		if (comment.hasImage()) {
			viewHolder.image.setVisibility(View.VISIBLE);

			// Loads the full-size image URL, cropped into the 200dp by 100dp slot, with a
			// placeholder until it arrives.
			Picasso.get().load(comment.getImageObject().real)
					.centerCrop()
					.resize(imagesWidth, imagesHeight)
					.placeholder(R.drawable.ic_no_image)
					.into(viewHolder.image);

			viewHolder.image
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The viewer receives the image URL, the adapter title, the comment
							// text, the creation time in milliseconds and a METHOD extra of 1.
							Intent intent = new Intent(context,
									ShowImageActivity.class);
							intent.putExtra("url",
									comment.getImageObject().real);
							intent.putExtra(
									"com.valreren.app.activity.ShowImageActivity.TITLE",
									CommentsListAdapter.this.title);
							intent.putExtra(
									"com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT",
									comment.body);
							intent.putExtra(
									"com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP",
									comment.createdAt.getTime());
							intent.putExtra("com.valreren.app.activity.METHOD",
									1);
							context.startActivity(intent);
						}
					});

			viewHolder.image
					.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							return showMenu(viewHolderFinal, comment);
						}
					});

			// Widens the bubble to a fixed 200dp to match the image, with padding of 5, 3, 5 and
			// 10dp.
			ViewGroup.LayoutParams params = viewHolder.bodyContainer
					.getLayoutParams();
			params.width = Tools.dpToPx(context, 200);
			viewHolder.bodyContainer
					.setPadding(Tools
							.dpToPx(context, 5),
							Tools.dpToPx(context, 3),
							Tools.dpToPx(context, 5),
							Tools.dpToPx(context, 10));
			viewHolder.bodyContainer.setLayoutParams(params);

			viewHolder.videoContainer.setVisibility(View.GONE);

		} else if (comment.hasYoutubeLink()) {
			viewHolder.videoContainer.setVisibility(View.VISIBLE);

			viewHolder.videoContainer
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return showMenu(viewHolderFinal,
									comment);
						}
					});

			viewHolder.videoContainer
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Tries the YouTube app's URI scheme first. If no activity handles it,
							// ActivityNotFoundException sends the same video id to the browser URL
							// instead.
							Intent appIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("vnd.youtube:" + comment.getYoutubeLinkId()));
							Intent webIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://www.youtube.com/watch?v=" + comment.getYoutubeLinkId()));
							try {
								context.startActivity(appIntent);
							} catch (ActivityNotFoundException ex) {
								context.startActivity(webIntent);
							}
						}
					});

			// The request goes on the app's one queue. The reply fills the holder captured at bind
			// time only while the row still shows this comment; until then, or when the request
			// fails, the row shows no title and the placeholder.
			RequestQueue queue = RequestManager.getInstance(context.getApplicationContext()).getRequestQueue();
			// Cleared before the request, so a recycled row doesn't show the previous video's
			// title and thumbnail while it waits.
			viewHolder.videoTitle.setText(null);
			viewHolder.videoThumb.setImageResource(R.drawable.ic_no_image);
			String url ="https://www.googleapis.com/youtube/v3/videos?id=" + comment.getYoutubeLinkId() + "&part=snippet%2CcontentDetails&key=YOUR_YOUTUBE_API_KEY";

			// Request a string response from the provided URL.
			final Gson gson = new Gson();
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							// Identity check against the tag set at bind time. If the row was
							// recycled for another comment before the reply came, the reply is
							// ignored.
							if (viewHolderFinal.videoContainer.getTag() != comment)
								return;
							// Gson parses the reply into untyped maps. The casts below expect
							// items[0].snippet with a title and thumbnails.high.url.
							Map<String, List<Map<String, Map<String, Object>>>> data = gson.fromJson(json, Map.class);
							Map<String, Object> snippet = data.get("items").get(0).get("snippet");
							String title = (String)snippet.get("title");
							Map<String, Object> thumbnail = (Map<String, Object>) ((Map<String, Object>)snippet.get("thumbnails")).get("high");

							viewHolderFinal.videoTitle.setText(title);
							Picasso.get().load((String)thumbnail.get("url"))
									.centerCrop()
									.resize(imagesWidth, imagesHeight)
									.placeholder(R.drawable.ic_no_image)
									.into(viewHolderFinal.videoThumb);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			queue.add(stringRequest);

			ViewGroup.LayoutParams params = viewHolder.bodyContainer
					.getLayoutParams();
			params.width = Tools.dpToPx(context, 200);
			// Only the image is hidden here, because the video container was made visible at the
			// start of this branch.
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.bodyContainer
					.setPadding(Tools
							.dpToPx(context, 5),
							Tools.dpToPx(context, 3),
							Tools.dpToPx(context, 5),
							Tools.dpToPx(context, 10));
			viewHolder.bodyContainer.setLayoutParams(params);
		} else {
			// Plain-text bubbles wrap their content, with padding of 8, 5, 8 and 13dp.
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.videoContainer.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = viewHolder.bodyContainer
					.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewHolder.bodyContainer.setLayoutParams(params);
            viewHolder.bodyContainer.setPadding(Tools.dpToPx(context, 8), Tools.dpToPx(context, 5), Tools.dpToPx(context, 8), Tools.dpToPx(context, 13));
		}

        // Attachments are handled apart from the body type, so a file can appear under text, an
        // image or a link.
        if(comment.hasFile()){
            viewHolder.document_comment_view.setVisibility(View.VISIBLE);
            viewHolder.document_comment_view.bindComment(comment);
            DatabaseHelper helper = DatabaseHelper.getInstance(context, UiUtils.getDatabaseName() );
            try {
                // Reads the download state by comment id on each bind. The result is null when the
                // document was never recorded, as the null check in downloadOrOpenDocument shows.
                DocumentFile documentFile = helper.getDocumentById(comment.id);
                viewHolder.document_comment_view.bindDownloadState(documentFile);
            } catch( SQLException e ){
                e.printStackTrace();
            }
        } else {
            viewHolder.document_comment_view.setVisibility(View.GONE);
        }

        // A tap opens the video URL in a VideoPlayerFragment dialog, which needs the context to be
        // a FragmentActivity.
        if(comment.hasVideo()){
			viewHolder.video_comment_view.setVisibility(View.VISIBLE);

            viewHolder.video_comment_view.setOnLongClickListener((view)->{
                return showMenu(viewHolderFinal,
                        comment);
            });

			viewHolder.video_comment_view.setOnClickListener((view)->{
				VideoPlayerFragment.newInstance(Uri.parse(comment.getVideo().getUrl()))
					.show(((FragmentActivity)context)
						.getSupportFragmentManager(), "video_player");
			});

            viewHolder.video_comment_view.bindComment(comment, true);
        } else {
				// Only the click listener is removed; the long-press listener stays on the hidden
				// view.
				viewHolder.video_comment_view.setVisibility(View.GONE);
				viewHolder.video_comment_view.setOnClickListener(null);
		}

		// showMessage decides whether the text is shown. Linkify.ALL scans the text again on each
		// bind and turns web addresses, email addresses, phone numbers and map addresses into
		// links.
		if(comment.showMessage()){
			viewHolder.message.setVisibility(View.VISIBLE);
			Linkify.addLinks(viewHolder.message, Linkify.ALL);
		} else {
			viewHolder.message.setVisibility(View.GONE);
		}

        // Set whether or not the document view is visible, so a hidden view simply never receives
        // the events.
        viewHolder.document_comment_view.setOnClickListener((view)-> downloadOrOpenDocument(comment));
        viewHolder.document_comment_view.setOnLongClickListener((view)->{
            return showMenu(viewHolderFinal, comment);
        });
        viewHolder.message.setOnLongClickListener((view)->{
            return showMenu(viewHolderFinal, comment);
        });

		// Photo
		if (viewHolder.photo != null) {
			// Loads the author's list-size photo using the current event and the attendee-list
			// photo settings.
			ImageDownloader downloader = new ImageDownloader();
			downloader.download(comment.author
							.getPhotoObject().list, viewHolder.photo,
					valrerenContext.getCurrentAppEvent(), valrerenContext
							.getPhotoManager().getAttendeeListConfig());
		}

		// Long-pressing anywhere on the row opens the same menu as its parts do.
		convertView.setOnLongClickListener((view)->{
            return showMenu(viewHolderFinal, comment);
        });

        // The quote always shows the parent's author. Its text is the file name for a file, empty
        // for a video and the parent's text otherwise. Its thumbnail comes from an attached image
        // or from a YouTube link.
        if(comment.hasResponse()) {
            viewHolder.response_container.setVisibility(View.VISIBLE);
			// Hidden first, so that only a video parent shows it on a recycled row.
			viewHolder.response_video_comment_view.setVisibility(View.GONE);
            viewHolder.response_author_name.setText(comment.parent.author.name);
            if(comment.parent.hasFile()){
                viewHolder.response_body.setText(comment.parent.getFile().getFilename());
			} else if(comment.parent.hasVideo()){
				viewHolder.response_video_comment_view.setVisibility(View.VISIBLE);
				viewHolder.response_video_comment_view.bindComment(comment.parent, false);

				viewHolder.response_video_comment_view.setOnClickListener((view)->{
					VideoPlayerFragment.newInstance(Uri.parse(comment.parent.getVideo().getUrl())).show(((FragmentActivity)context).getSupportFragmentManager(), "video_player");
				});

                viewHolder.response_body.setText( null);
            } else {
                viewHolder.response_body.setText(comment.parent.body);
            }

            if (comment.parent.hasImage()) {
                viewHolder.response_image.setVisibility(View.VISIBLE);
                Picasso.get().load(comment.parent.getImageObject().real)
                        .centerCrop()
                        .resize(Tools.dpToPx(context, 46), Tools.dpToPx(context, 46))
                        .placeholder(R.drawable.ic_no_image)
                        .into(viewHolder.response_image);
            } else if(comment.parent.hasYoutubeLink()){
				viewHolder.response_image.setVisibility(View.VISIBLE);
				// Same queue, parsing and recycling rules as the main YouTube preview, at a 46dp
				// thumbnail size.
				RequestQueue queue = RequestManager.getInstance(context.getApplicationContext()).getRequestQueue();
				viewHolder.response_image.setImageResource(R.drawable.ic_no_image);
				String url ="https://www.googleapis.com/youtube/v3/videos?id=" + comment.parent.getYoutubeLinkId() + "&part=snippet%2CcontentDetails&key=YOUR_YOUTUBE_API_KEY";

				// Request a string response from the provided URL.
				final Gson gson = new Gson();
				StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String json) {
								// Reuses the tag set on videoContainer at bind time, so a reply
								// that arrives after the row was rebound is dropped.
								if (viewHolderFinal.videoContainer.getTag() != comment)
									return;
								Map<String, List<Map<String, Map<String, Object>>>> data = gson.fromJson(json, Map.class);
								Map<String, Object> snippet = data.get("items").get(0).get("snippet");
								String title = (String)snippet.get("title");
								Map<String, Object> thumbnail = (Map<String, Object>) ((Map<String, Object>)snippet.get("thumbnails")).get("high");


								// Only the thumbnail is used for the quote; the title in the reply
								// is ignored.
								Picasso.get().load((String)thumbnail.get("url"))
										.centerCrop()
										.resize(Tools.dpToPx(context, 46), Tools.dpToPx(context, 46))
										.placeholder(R.drawable.ic_no_image)
										.into(viewHolderFinal.response_image);
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				queue.add(stringRequest);
            } else {
                viewHolder.response_image.setVisibility(View.GONE);
            }
        } else {
            viewHolder.response_container.setVisibility(View.GONE);
        }

		return convertView;
	}

    /**
     * Esta funcion se llama cuando se hace tap sobre un documento (no el icono de descarga)
     * Si ya fue descargado el archivo, se muestra el programa para abrir el documento
     * Si todavia no fue descargado, se inicia un servicio que descarga los documentos.
     * @param comment - el comment que tiene el archivo URL para descargar los archivos
     */
    @SuppressLint("StringFormatInvalid")
	private void downloadOrOpenDocument(Comment comment) {
		// Comments without a file are ignored, so taps on an empty document view do nothing.
		if(comment.hasFile()) {
			try {
				DatabaseHelper helper= DatabaseHelper.getInstance(context, UiUtils.getDatabaseName());
				DocumentFile file = helper.getDocumentById(comment.id);

				// el documento no existia en la base de datos, entonces se agrega aqui
				if (file == null) {
					file = new DocumentFile();
					file.hydrate(comment);
					file.setDownloaded(false);
					helper.getDao(DocumentFile.class).createOrUpdate(file);

                    // Redraws the list so rows rebind and pick up the newly stored record.
                    notifyDataSetInvalidated();
				}

				if (file.isDownloaded()) {
                    try {
                        // An already-downloaded file is handed to an app that can open it.
                        DocumentFile.openFile(context, file);
                    } catch( ActivityNotFoundException e){
                        // No app can open this type, so a toast shows the file name in the
                        // localized warning.
                        Toast.makeText(context, String.format(context.getString(R.string.warning_missing_program_to_open_file), comment.getFile().getFilename()), Toast.LENGTH_LONG).show();
                    } catch( Exception e){
                        // se borra el documento y se intenta volver a descargarlo
                        helper.getDao(DocumentFile.class).delete(file);

                        // After the delete, the record lookup returns null, so this call stores a
                        // fresh, not-downloaded record and takes the download path. It doesn't try
                        // to open the file again.
                        downloadOrOpenDocument(comment);
                        notifyDataSetInvalidated();
                        e.printStackTrace();
                    }
				} else {

					// Without a connection the user gets an alert. Otherwise the service starts
					// with only the database name and the current access token.
					if( !Tools.existConnection(context) ) {
                        UITools.alertUser(context, context.getString(R.string.error_no_connection), true, null, null);
                    } else {
					    DownloadDocumentFileService.startDownload(context, UiUtils.getDatabaseName(), valrerenContext.getApiManager().getClient().getAccessToken().getAccessToken() );
                    }
				}
				// Closed at the end of the normal path; the catch below only logs.
				helper.close();
			} catch (SQLException | ApiException | IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Builds the themed long-press popup, anchored on the message text whatever part was pressed.
     * It returns true so the long press counts as handled.
     */
    private boolean showMenu(ViewHolder viewHolder, Comment comment) {
        ContextThemeWrapper context = new ContextThemeWrapper(this.context, R.style.CommentWallTheme);
        PopupMenu popup = new PopupMenu( context, viewHolder.message);

        try {
            // Uses reflection to find PopupMenu's private mPopup helper and call
            // setForceShowIcon(true), so the menu items show their icons. If any step fails, the
            // error is logged and the menu shows without icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();

        inflater.inflate(R.menu.comment_actions, menu);
        // Hidden for the user's own comments, which matches the click listener's check on the same
        // ids.
        MenuItem item = menu.findItem(R.id.open_profile);

        User user = this.valrerenContext.getUserManager().getUser();
        if(comment.author.id.equals(user.getAttendee().id)){
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressWarnings("deprecation")
            public boolean onMenuItemClick(MenuItem item) {
                // Copy puts the comment text on the clipboard as plain text with an empty label.
                // Reply passes the comment to the response listener. Open profile taps the row's
                // photo, which runs CommentListClickListener.
                switch (item.getItemId()) {
                    case R.id.copy:
                        ClipboardManager clipboard = (ClipboardManager) CommentsListAdapter.this.context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", comment.body);
                        clipboard.setPrimaryClip(clip);
                        break;
                    case R.id.response:
                        responseListener.onResponseMessage(comment);
                        break;
                    case R.id.open_profile:
                        viewHolder.photo.callOnClick();
                        break;
                }

                return false;
            }
        });
        popup.show();
        return true;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Opens the author's attendee detail screen. For the user's own comments, or an author missing
     * from the local database, it only shows a debug message. If the current event has no
     * attendees section, nothing happens.
     */
    private class CommentListClickListener implements View.OnClickListener {

		int position;

		public CommentListClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			User user = valrerenContext.getUserManager().getUser();
			Comment item = (Comment) getItem(position);
			if(item.author.id.equals(user.getAttendee().id)){
				Tools.debugMessage(context,"es el mismo usuario que el logado");
			} else {

				Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository()
						.findOneById(item.author.id);
				String attendeeId = item.author.id;

				if (attendee == null) {
					Tools.debugMessage(context,"no existe el usuario");
					return;
				}else{
					// The detail screen needs the id of the current event's attendees section as
					// well as the attendee id.
					Section section = valrerenContext.getDatabaseManager()
							.getSectionRepository()
							.findOneByType("attendees",
									valrerenContext.getCurrentAppEvent().id);
					
					if (section != null) {

						Intent intent = new Intent(context,
								AttendeeDetailActivity.class);
						intent.putExtra("section_id", section.id);
						intent.putExtra("id", attendeeId);
						context.startActivity(intent);
					}
				}
			}


		}
	}

	/**
	 * Implemented by the screen that owns the list, which receives the comment the user chose to
	 * reply to.
	 */
	public interface ResponseListener{
        public void onResponseMessage(Comment comment);
    }

}
