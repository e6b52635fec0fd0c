/*
 * Base adapter that reads file count and entries from a FileExplorer, returning 0 and a token -1
 * placeholder when the core is missing instead of throwing. Each FileExplorerFile's token serves
 * as its key through getToken, and subclasses build the row views, using loadFileIcon for the
 * picture. Double clicks are accepted and do nothing here.
 */
package com.zalmetix.library.common.adapters;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.FileExplorer;
import com.zalmetix.decatur.object.FileExplorerFile;
import com.zalmetix.library.LibraryResources;
import com.zalmetix.library.common.ui.FileOpener;

import java.util.List;

public abstract class FileExplorerAdapter extends ScalingController
   {
   private FileExplorer explorer;
   private FragmentActivity host;

   public FileExplorerAdapter(Handler handler, FragmentActivity context, FileExplorer explorer)
      {
      super(handler, context);
      this.explorer = explorer;
      this.host = context;
      }

   /**
    * Builds a view intent for the path through the file provider, asks PackageManager for matching
    * activities, and returns the first non-null icon in the order they come back; with no match
    * the generic large file drawable is used.
    */
   protected Drawable loadFileIcon(String path)
      {
      Intent intent = FileOpener.createViewIntent(host,
               host.getResources().getString(LibraryResources.StringResources.fileProvider), path);
      PackageManager pm = host.getPackageManager();
      final List<ResolveInfo> lri = pm.queryIntentActivities(intent, 0);
      for (final ResolveInfo ri : lri)
         {
         Drawable icon = ri.loadIcon(host.getPackageManager());
         if (icon != null)
            {
            return icon;
            }
         }
      return host.getResources().getDrawable(LibraryResources.DrawableResources.ic_filetransfer_file_large);
      }

   @Override
   public int getCount()
      {
      try
         {
         // A missing core is logged and reported as an empty list.
         return explorer.getCount();
         }
      catch (CoreMissingException e)
         {
         Log.e(e);
         }
      return 0;
      }

   @Override
   public Object getItem(int position)
      {
      try
         {
         return explorer.getFileAt(position);
         }
      catch (CoreMissingException e)
         {
         Log.e(e);
         }
      // Without the core, a file with the invalid token -1 stands in, so callers that cast the
      // item to FileExplorerFile still work.
      return new FileExplorerFile(explorer, explorer.getToken(), -1);
      }

   @Override
   public long getItemId(int position)
      {
      // Ids are plain positions, so they follow an item only while the order stays the same.
      return position;
      }

   @Override
   public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id)
      {
      }

   @Override
   public Integer getToken(Object item)
      {
      // Every item must be a FileExplorerFile, which getItem always returns.
      return ((FileExplorerFile) item).getToken();
      }
   }
