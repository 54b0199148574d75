/*
 * Applies scan messages to the browser's adapters on the looper given at construction, so the
 * lists are only changed there. The message's what selects the step: 0 clears, 3 adds one item and
 * 4 adds a collection. For the file list, 1 and 2 end a scan (2 with an error toast) and 5 turns
 * the refresh indicator on. Any other code throws IllegalStateException.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.util.Collection;

/**
 * Takes the file browser's scan results on the main thread: kind 0 into the file list
 * (FileListAdapter), kind 1 into the directory list (DirectoryListAdapter).
 */
public final class FileScanHandler extends Handler {

	public final byte        kind;
	public final FileBrowser owner;

	public FileScanHandler(FileBrowser owner, Looper looper, byte kind) { super(looper); this.kind = kind; this.owner = owner; }

	@Override
	public final void handleMessage(Message msg) {
		switch (kind) {
			case 0: {
				FileListAdapter adapter = owner.fileListAdapter;
				switch (msg.what) {
					// The selected set is cleared along with the entries, so the items of a new
					// scan are accepted again.
					case 0: {
						adapter.selected.clear();
						adapter.getEntries().clear();
						adapter.refresh();
						break;
					}
					// End of a scan: stops the refresh indicator and redraws once.
					case 1: {
						owner.setRefreshing(false);
						adapter.refresh();
						break;
					}
				    // A failed scan also stops the indicator; msg.obj names the directory in the
				    // toast.
				    case 2:
					    owner.setRefreshing(false);
					    DialogUtils.showToastOnUiThread(owner.dialog, "Could not collect files in directory '" + msg.obj + "' or one of its sub-directories!", Toast.LENGTH_LONG);
					    break;
					case 5: {
						owner.setRefreshing(true);
						break;
					}
				    case 3: {
					    final FileEntry item = ((FileEntry) msg.obj);
					    final File      file = item.getFile();
					    // Only when selected.add reports a change is the item listed and the view
					    // refreshed, so an item that selected rejects never appears twice.
					    if (adapter.selected.add(item)) {
						    // During a recursive scan, a browsable file's name goes into
						    // disabledNames; an entry without a file never does.
						    if (adapter.browser.recursiveScan && (file != null && adapter.browser.isBrowsable(file))) {
							    adapter.disabledNames.add(item.getName());
						    }
						    for (FileListListener listener : adapter.listeners) listener.getClass();
						    adapter.getEntries().add(item);
						    adapter.refresh();
					    }
					    break;
				    }
				    case 4:
                	    // A payload that is not a collection, or is empty, is ignored without a
                	    // refresh.
                	    if (msg.obj instanceof Collection && !((Collection<?>) msg.obj).isEmpty()) {
				            //noinspection unchecked
					        final Collection<FileEntry> itemCollection = (Collection<FileEntry>) msg.obj;
		                    // One change in selected lets the whole collection through to the
		                    // entries.
		                    if (adapter.selected.addAll(itemCollection)) {
			                    boolean anyAdded = false;
			                    for (FileEntry entry : itemCollection) {
				                    for (FileListListener listener : adapter.listeners) listener.getClass();
				                    anyAdded |= adapter.getEntries().add(entry);
			                    }
			                    // A single refresh covers the whole batch, and only when the
			                    // entries changed.
			                    if (anyAdded) adapter.refresh();
		                    }
	                    }
					    break;
					default: throw new IllegalStateException("Unknown message type " + msg.what);
				}
				break;
			}
			// Any kind other than 0 drives the directory list.
			default: {
				DirectoryListAdapter recent = owner.directoryListAdapter;
				switch (msg.what) {
					case 0: {
						recent.items.clear();
						recent.refresh();
						break;
					}
					case 4: {
						boolean updateReq = false;
						// The payload is cast without a check and must be a Collection of String,
						// or the loop throws ClassCastException.
						for (String item : ((Collection<String>) msg.obj)) {
							if (recent.items.add(item)) {
								// Parents are added only for new paths, and only while the file
								// list is sorted by directory and name.
								if (recent.browser.fileListAdapter.sortMode == SortOrder.DIRECTORY_AND_NAME) recent.addParentOf(item);
								updateReq = true;
							}
						}
						// Refreshes once after the loop, and not at all when every path was
						// already known.
						if (updateReq) recent.refresh();
						break;
					}
					case 3: {
						// Any payload is accepted here, in its toString form.
						recent.addPath(msg.obj.toString());
						break;
					}
					default: throw new IllegalStateException("Unknown message type " + msg.what);
				}
				break;
			}
		}
	}
}
