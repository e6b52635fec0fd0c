/*
 * Shows file explorer entries in the icon layout with name, size, modified date and the icon of an
 * app that can open the file, and then applies the selection background from updateBackground.
 * Views are reused through a ViewHolder stored in the tag, so child lookups run only when a row is
 * first inflated.
 */
package com.zalmetix.library.common.adapters;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.FileExplorer;
import com.zalmetix.decatur.object.FileExplorerFile;
import com.zalmetix.library.LibraryResources;

public class FileIconAdapter extends FileExplorerAdapter
   {
   /**
    * Holds the child views found once per inflated row.
    */
   private static class ViewHolder
      {
      ImageView icon;
      TextView name;
      TextView size;
      TextView modified;

      ViewHolder(View convertView)
         {
         icon = (ImageView) convertView.findViewById(LibraryResources.IdResources.fileIcon);
         name = (TextView) convertView.findViewById(LibraryResources.IdResources.filename);
         size = (TextView) convertView.findViewById(LibraryResources.IdResources.filesize);
         modified = (TextView) convertView.findViewById(LibraryResources.IdResources.filemodified);
         }
      }

   public FileIconAdapter(Handler handler, FragmentActivity context,
            FileExplorer explorer)
      {
      super(handler, context, explorer);
      }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;

      // A reused view already has its holder as the tag, set when it was inflated.
      if (convertView != null)
         {
         holder = (ViewHolder) convertView.getTag();
         }
      else
         {
         // Inflated against the parent without attaching it, so layout params come from the
         // parent.
         convertView = LayoutInflater.from(parent.getContext()).inflate(
                  LibraryResources.LayoutResources.listitem_file_icon, parent, false);

         holder = new ViewHolder(convertView);
         convertView.setTag(holder);
         }
      FileExplorerFile file = (FileExplorerFile) getItem(position);
      // If the core is gone the rest of the fields are skipped, and a reused view may keep text
      // from the file it showed before.
      try
         {
         holder.name.setText(file.getName());
         holder.size.setText(file.getSize());
         holder.modified.setText(file.getModifiedDate(parent.getContext()));
         holder.icon.setImageDrawable(loadFileIcon(file.getPath()));
         }
      catch (CoreMissingException e)
         {
         Log.e(e);
         }
      // Also runs after a failure; the placeholder file then carries token -1.
      updateBackground(file.getToken(), convertView);
      return convertView;
      }
   }
