package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Data access for the file system. 
 */
public class FileExplorer extends CoreInterfaceObject {
	
	/**
	 * A single shared instance, created lazily and cleared by destroyAll.
	 */
	private static FileExplorer mInstance;
	/**
	 * Iterating a synchronized list still needs the explicit lock, so every loop and every add or
	 * remove locks mListeners.
	 */
	private final List<FileExplorerListener> mListeners = Collections.synchronizedList(new ArrayList<FileExplorer.FileExplorerListener>());
	private FileTransferListenable mFileTransferListener;
	private boolean mFileTransferActive = false;
	
	/**
	 * Sort files ascending. Order is defined by the tag specified.
	 */
    public static final int sSortAscendingOrderName 		= DecaturConstants.tagAscendingOrderName;
    public static final int sSortAscendingOrderSize 		= DecaturConstants.tagAscendingOrderSize;
    public static final int sSortAscendingOrderModified 	= DecaturConstants.tagAscendingOrderTime;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortOrder {}

	
	/**
	 * Destroys the static instance of the {@link FileExplorer}
	 * Next call to getFileExplorer will create the class.
	 */
	public static void destroyAll() {
		if (mInstance != null) {
			mInstance.destroy();
			mInstance = null;
		}
	}
	
	/**
	 * Gets the instance of the {@link FileExplorer}. 
	 * This will create the instance if required.
	 * 
	 * Use {@link #destroyAll} to destroy this static instance.
	 * 
	 * @param _core the core class to use this instance against.
	 * @return the {@link FileExplorer} instance to use.
	 * 
	 */
	public static FileExplorer getFileExplorer(CoreInterfaceable _core) {
		if (mInstance == null) {
			mInstance = new FileExplorer(_core);
		}
	
		return mInstance;
	}
	
	private FileExplorer(CoreInterfaceable _core) {
		super(_core);
		mToken = getCoreMod().bind("DropBox", new Notifiable() {
			
			@Override
			public void onNotification(int code, int otherToken, int token, int param) {
				Log.logNotification("DropBox", code, otherToken, token, param);
				// 67: cache state changed, 74: file transfer started, 75: file transfer complete
				if (code == DecaturConstants.CN_DROPBOX_CHANGE) {
					// Listeners are called while the lock is held. A listener that adds or removes
					// listeners from inside a callback changes the list during iteration.
					synchronized (mListeners) {
						// 3: deleted, 1: renamed, 0: added, 2: amended, 4: state amended
						if (param == DecaturConstants.kDeleteFile) {
							for (FileExplorerListener fileExplorerListener : mListeners) {
								fileExplorerListener.onDeleted(token);
							}
						}
						else if (param == DecaturConstants.kRenameFile) {
							for (FileExplorerListener fileExplorerListener : mListeners) {
								fileExplorerListener.onRenamed(token);
							}
						}
						else if (param == DecaturConstants.kAddFile) {
							for (FileExplorerListener fileExplorerListener : mListeners) {
								fileExplorerListener.onAdded(token);
							}
						}
						else if (param == DecaturConstants.kChangeFile) {
							// Codes 2 and 4 both reach onChanged, so listeners cannot tell them
							// apart.
							for (FileExplorerListener fileExplorerListener : mListeners) {
								fileExplorerListener.onChanged(token);
							}
						}
						else if (param == DecaturConstants.kOrderChanged) {
							for (FileExplorerListener fileExplorerListener : mListeners) {
								fileExplorerListener.onChanged(token);
							}
						}
						else {
							Log.w("FileExplorer", "Unknown Notification!");
						}
					}
				}
				else if (code == DecaturConstants.CN_FILETRANSFERSTARTED) {
					// Updated from the notification thread and read through isFileTransferActive.
					mFileTransferActive = true;
					if (mFileTransferListener != null) {
						mFileTransferListener.onFileTransferStarted();
					}
				}
				else if (code == DecaturConstants.CN_FILETRANSFERFINISHED) {
					mFileTransferActive = false;
					if (mFileTransferListener != null) {
						mFileTransferListener.onFileTransferFinished();
					}
				}
			}
		});
	}

    /**
     * Adds a {@link FileExplorerListener} to the list of listeners for this class.
     * @param _listener the listener to be added.
     */
	public void addFileExplorerListener(FileExplorerListener _listener){
		synchronized (mListeners) {
			if (!mListeners.contains(_listener)) {
				mListeners.add(_listener);
			}
		}
	}
	
	@Override
	public void destroy() {
		try {
	        // Unbinds even when no token was obtained.
	        getCoreMod().unbind(mToken);
		} catch (CoreMissingException e) {
			Log.e(e);
		}

	}
	
	/**
	 * @return the number of files that are currently listed.
	 */
	public int getCount() {
		return getCoreMod().getIndexedCount(mToken);
	}
	
	/**
	 * @return the path of the Dropbox that this class controls.
	 */
	public String getDropboxPath() {
		return getCoreMod().getTaggedString(mToken, DecaturConstants.tagPath, "");
	}
	
	/**
	 * Gets the {@link FileExplorerFile} with the given index.
	 * @param index the index of the file to be returned.
	 * @return a {@link FileExplorerFile}
	 */
	public FileExplorerFile getFile(int index) {
		return new FileExplorerFile(this, mToken, index);
	}
	
	/**
	 * 	Gets the {@link FileExplorerFile} at the given position.
	 *  <br>This is depedent on the sorting of the file explorer.
	 */
	public FileExplorerFile getFileAt(int position) {
		// Maps a display position through the core's current sort order to an index, so the same
		// position can yield a different file after sortBy.
		int index = getCoreMod().getIndexForPos(mToken, position);
		return new FileExplorerFile(this, mToken, index);
	}
	
	/**
	 * File Transfer is a shared resource. This indicates that it is currently
	 * active.
	 */
	public boolean isFileTransferActive() {
		return mFileTransferActive;
	}
	
	/**
	 * Refreshes the files available to this {@link FileExplorer}
	 */
	public void refresh() {
		try {
			getCoreMod().refreshDropBox(mToken);
		} catch (CoreMissingException e) {
			Log.e(e);
		}
	}
	
	/**
	 * Removes a {@link FileExplorerListener} from the list of listeners for this class.
     * @param _listener the listener to be removed.
	 */
	public void removeFileExplorerListener(FileExplorerListener _listener){
		synchronized (mListeners) {
			mListeners.remove(_listener);
		}
	}
	
	/**
	 * Sets the {@link FileTransferListenable} to this object.
	 *@param listener the {@link FileTransferListenable} to set.
	 */
	public void setFileTransferListener(FileTransferListenable listener) {
		mFileTransferListener = listener;
	}
	
	/***
	 * 
	 * Sorts the files by the given sort tag.
	 * @param tag the tag to sort by.
	 * @param boolValue should be set to true to ensure it is sorted.
	 */
	public void sortBy(@SortOrder int tag, boolean boolValue) {
		getCoreMod().setTaggedBool(mToken, tag, boolValue);
	}
	
	/**
	 * Listener interface for changes to the listed files.
	 */
	public interface FileExplorerListener {
		/**
		 * Called when a new file is added to the list
		 * @param fileId the file that has been added.
		 */
		public void onAdded(int fileId);
		/**
		 * Called when a file has any changes to its state that should be checked by the UI
		 *  i.e. file status
		 * @param fileId the file who's state has been changed.
		 */
		public void onChanged(int fileId);
		/**
		 * Called when a file has been deleted from the list.
		 * @param fileId the file that has been deleted.
		 */
		public void onDeleted(int fileId);
		/**
		 * Called when a file in the list has been renamed.
		 * @param fileId the file that has been renamed.
		 */
		public void onRenamed(int fileId);
	}
	
	/**
	 * @see FileExplorer#setFileTransferListener
	 */
	public interface FileTransferListenable {
		/**
		 * Called when a file transfer is started.
		 */
		public void onFileTransferStarted();
		/**
		 * Called when a file transfer is finished.
		 */
		public void onFileTransferFinished();
	}
}
