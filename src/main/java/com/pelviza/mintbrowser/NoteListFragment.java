/*
 * Shows the notes in the local Parse datastore as a list, most recently updated first, limited to
 * notes whose encrypted flag equals the browser manager's privateMode. Each row's text is filled
 * in later by a background task that decrypts encrypted notes with the manager's password. Tapping
 * a row or the create button swaps this list for a NoteFragment in the drawer2 container. While
 * alive, the fragment registers itself as the manager's noteFragment. On resume and pause it
 * fetches the user's notes from the server or uploads locally pinned session notes.
 */
package com.pelviza.mintbrowser;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.browser.ui.BrowserManager;
import app.browser.ui.Crypto;
import app.browser.ui.NoteDeleteListener;
import app.browser.ui.NoteFragment;
import app.browser.ui.NoteFindCallback;
import app.browser.ui.NoteSessionQueryCallback;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;

import java.util.List;

/**
 * Fragment for displaying the list of notes.
 */
public class NoteListFragment extends ListFragment {
	public NoteListAdapter adapter;

	/**
	 * Static so every NoteTextLoader can apply it; it is reloaded from assets whenever a fragment
	 * is created.
	 */
	public static Typeface noteTypeface;

	public String[] menuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		noteTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuil.ttf");

		menuItems = new String[] {getActivity().getString(R.string.delete)};

		ParseQueryAdapter.QueryFactory<Note> notesQuery = new ParseQueryAdapter.QueryFactory<Note>() {
			@Override
			public ParseQuery<Note> create() {
				ParseQuery<Note> query = Note.createQuery();
				query.orderByDescending("updatedAt");

				// Lists only notes whose "encrypted" flag matches the manager's privateMode, so
				// the two kinds of note never share one list.
				query.whereEqualTo("encrypted", BrowserManager.getInstance(getActivity()).privateMode);

				// Reads only pinned on-device objects, never the server.
				query.fromLocalDatastore();
				return query;
			}
		};
		adapter = new NoteListAdapter(getActivity(), notesQuery);
		// Rows are loaded before the adapter is attached; onResume loads them again.
		refreshList();
		setListAdapter(adapter);

		BrowserManager.getInstance(getActivity()).noteFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.create_note, container, false);
		final ListView list = (ListView) view.findViewById(android.R.id.list);
		// This cast requires a TabViewActivity host; private mode gets the dark private colour.
		list.setBackgroundColor(((TabViewActivity) getActivity()).isPrivateMode() ? getResources().getColor(R.color.private_primary_dark)
				: getResources().getColor(R.color.primary_light));
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				showItemOptions(NoteListFragment.this, text.getText().toString(), position);
				// Returning true consumes the long press, so onListItemClick does not also open
				// the note.
				return true;
			}
		});

		view.findViewById(R.id.create_note_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Note note = new Note();
				openNote(note);
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered so the manager holds no destroyed fragment; the leak watcher call does
		// nothing when no watcher is set.
		BrowserManager.getInstance(getActivity()).noteFragment = null;
		SessionApplication.instance.watchObject(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		uploadPendingNotes();
	}

	@Override
	public void onResume() {
		super.onResume();
		BrowserManager.getInstance(getActivity()).noteFragment = this;
		// A new user's pending notes are pushed; an existing user's notes are fetched from the
		// server instead.
		if (ParseUser.getCurrentUser().isNew()) {
			uploadPendingNotes();
		} else {
			fetchUserNotes();
		}

		// Runs whichever way the branch above went; uploadPendingNotes itself returns early when
		// offline or anonymous.
		if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
			uploadPendingNotes();
		}

		refreshList();
	}

	public final void fetchUserNotes() {
		ParseQuery<Note> query = Note.createQuery();
		ParseUser user = ParseUser.getCurrentUser();
		// There is no fromLocalDatastore here, so this asks the server for every note owned by the
		// current user.
		query.whereEqualTo("user", user);

		query.findInBackground(new NoteHistoryCallback(this));
	}

	public static NoteListAdapter getAdapter(NoteListFragment fragment) {
		return fragment.adapter;
	}

	public static class NoteHistoryCallback implements FindCallback<Note> {
		public final NoteListFragment fragment;

		public NoteHistoryCallback(NoteListFragment fragment) {
			this.fragment = fragment;
		}

		public void done(List<Note> notes, ParseException e) {
			if (e == null) {
				// Only on success, a second, unconstrained server query runs, and its callback
				// receives this callback plus the user's notes from the first query.
				Note.createQuery().findInBackground(new NoteSessionQueryCallback(this, notes));
			}
		}
	}

	public static class ViewHolder {
		public TextView textView;
	}

	public class NoteListAdapter extends ParseQueryAdapter {
		/**
		 * Holds only the most recently bound row's holder; each row's own holder lives in its view
		 * tag.
		 */
		public ViewHolder viewHolder;

		public NoteListAdapter(Context context, QueryFactory<Note> queryFactory) {
			super(context, queryFactory);
		}

		@Override
		public View getItemView(ParseObject object, View view, ViewGroup parent) {
			Note note = (Note) object;

			if (view != null) {
				viewHolder = (ViewHolder) view.getTag();
			} else {
				view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.simple_list_item_1, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) view.findViewById(android.R.id.text1);
				view.setTag(viewHolder);
			}

			// Execute async task to load text
			new NoteTextLoader(viewHolder, note).execute();

			// Returned at once with the recycled view's old text; the loader replaces it when it
			// completes.
			return view;
		}
	}

	public class NoteTextLoader extends AsyncTask<Void, Void, Void> {
		public ViewHolder holder;
		public Note note;

		public String decryptedText;

		public NoteTextLoader(ViewHolder holder, Note note) {
			super();
			this.holder = holder;
			this.note = note;
		}

		@Override
		public Void doInBackground(Void... params) {
			// Starts empty, so a failed decryption leaves a blank row instead of the stored text.
			decryptedText = "";
			if (note.isEncrypted()) {
				try {
					decryptedText = Crypto.decrypt(note.getNote(), BrowserManager.getInstance(getContext()).getPassword());
				} catch (Exception e) {
					// Do nothing
				}
			} else {
				decryptedText = note.getNote();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the main thread, where the text view may be changed.
			super.onPostExecute(result);
			TextView textView = holder.textView;
			textView.setText(decryptedText);
			textView.setTypeface(noteTypeface);
		}
	}

	public void refreshList() {
		// Reruns the factory's query, which reads privateMode afresh each time it is built.
		adapter.loadObjects();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		openNote((Note) adapter.getItem(position));
	}

	public final void openNote(Note note) {
		((LinearLayout) getActivity().findViewById(R.id.drawer2)).removeAllViews();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment fragment = new NoteFragment();
		// Only a note with an id passes it, as a string under mintbrowser.id; otherwise
		// NoteFragment starts without arguments.
		if (note.getId() != null) {
			Bundle args = new Bundle();
			args.putString("mintbrowser.id", note.getId().toString());
			fragment.setArguments(args);
		}
		// The editor is added and this list is removed in two transactions, committed in that
		// order and applied asynchronously.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.drawer2, fragment);
		transaction.commit();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		trans.remove(this);
		trans.commit();
	}

	public static void showItemOptions(NoteListFragment fragment, String title, int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.P.mTitle = title;
		// The listener gets the row position, not the note.
		builder.setItems(fragment.menuItems, new NoteDeleteListener(fragment, position));
		builder.show();
	}

	public static void deleteItem(NoteListFragment fragment, int position) {
		Note note = (Note) fragment.getListView().getItemAtPosition(position);
		// Removes the local copy now and reloads the list once it is gone; the server delete is
		// queued until a connection exists.
		note.unpinInBackground(null, new DeleteCallback() {
			public void done(ParseException e) {
				// Refreshes even if unpinning failed, since the exception is ignored.
				fragment.refreshList();
			}
		});
		note.deleteEventually();
	}

	public final void uploadPendingNotes() {
		// Upload all notes made in session
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Continues only with a connected network and a non-anonymous current user.
		if (!(networkInfo != null && networkInfo.isConnected() && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))) {
			return;
		}

		FragmentActivity activity = getActivity();
		ParseQuery<Note> query = Note.createQuery();
		// Only notes pinned under session_group and still flagged as not uploaded are sent;
		// uploadSessionData in SyncActivity pins under that name.
		query.fromPin("session_group");
		query.whereEqualTo("uploaded", false);
		query.findInBackground(new NoteFindCallback(this, activity));
	}
}
