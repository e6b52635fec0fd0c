package com.zalmetix.library.common.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.FileExplorer;
import com.zalmetix.decatur.object.FileExplorerFile;
import com.zalmetix.library.LibraryResources;
import com.zalmetix.library.common.ui.FileOpener;

/**
 * Thumbnail variant. Image files show a decoded thumbnail cached by path. Other files show the
 * icon of an app that can view them.
 */
public class FileThumbAdapter extends FileExplorerAdapter
   {
   private static class ViewHolder
      {
      ImageView icon;
      TextView name;
      TextView size;
      TextView modified;
      // The file the row shows now, so a decode finishing after the row was reused is dropped.
      String path;

      ViewHolder(View convertView)
         {
         icon = (ImageView) convertView.findViewById(LibraryResources.IdResources.fileIcon);
         name = (TextView) convertView.findViewById(LibraryResources.IdResources.filename);
         size = (TextView) convertView.findViewById(LibraryResources.IdResources.filesize);
         modified = (TextView) convertView.findViewById(LibraryResources.IdResources.filemodified);
         }
      }

   /**
    * Compared case-insensitively, so "JPG" also matches.
    */
   private final static String[] IMAGE_EXTENSIONS =
      { "jpg", "jpeg", "png", "bmp", "gif" };

   private android.support.v4.util.LruCache<String, Bitmap> thumbCache;

   public FileThumbAdapter(Handler handler,
            FragmentActivity host, FileExplorer explorer)
      {
      super(handler, host, explorer);
      // The cache budget is in kilobytes: one sixteenth of the maximum heap. For example, a 256 MB
      // heap is 262144 KB, giving a 16384 KB cache.
      final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
      final int cacheSize = maxMemory / 16;

      thumbCache = new android.support.v4.util.LruCache(cacheSize)
         {
         protected int getBitmapSize(String key, Bitmap bitmap)
            {
            // Measured in kilobytes to match the cache budget. A 200x100 ARGB_8888 bitmap has 800
            // row bytes, so 800 * 100 / 1024 = 78. Bitmaps under 1 KB count as 0.
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }

         @Override
         protected int sizeOf(Object k, Object v)
            {
            return getBitmapSize((String) k, (Bitmap) v);
            }
         };
      }

   @Override public View getView(int position, View convertView, ViewGroup parent)
      {
      ViewHolder holder;

      if (convertView != null)
         {
         holder = (ViewHolder) convertView.getTag();
         }
      else
         {
         convertView = LayoutInflater.from(parent.getContext()).inflate(
                  LibraryResources.LayoutResources.listitem_file_thumb, parent, false);

         holder = new ViewHolder(convertView);
         convertView.setTag(holder);
         }

      FileExplorerFile file = (FileExplorerFile) getItem(position);
      try
         {
         holder.name.setText(file.getName());
         holder.path = file.getPath();

         holder.size.setText(file.getSize());
         holder.modified.setText(file.getModifiedDate(parent.getContext()));

         String extension = FileOpener.getFileExtension(file.getPath());
         boolean loadedThumb = false;
         for (String extensionItem : IMAGE_EXTENSIONS)
            {
            if (extensionItem.equalsIgnoreCase(extension))
               {
               Bitmap bitmap = thumbCache.get(file.getPath());
               // Each bind that misses the cache starts a decode. The viewer icon stays in place
               // until the decode delivers a bitmap.
               if (bitmap == null)
                  new ThumbLoadTask(holder, file.getPath()).execute();
               else
                  {
                  holder.icon.setImageBitmap(bitmap);
                  loadedThumb = true;
                  }
               // Stops at the first matching extension, so at most one decode is started per bind.
               break;
               }
            }
         /*
          * File is either not an image type, or is an image type whose thumb is not cached yet. Use the device
          * registered icon.
          */
         if (!loadedThumb)
            {
            holder.icon.setImageDrawable(loadFileIcon(file.getPath()));
            }
         }
      catch (CoreMissingException e)
         {
         Log.e(e);
         }
      // The icon view is resized to the current width and height on every bind, whether or not a
      // thumbnail was shown.
      holder.icon.setLayoutParams(new LinearLayout.LayoutParams(getWidth(), getHeight()));
      updateBackground(file.getToken(), convertView);
      return convertView;
      }

   private class ThumbLoadTask extends AsyncTask<Void, Bitmap, Bitmap>
      {
      private String path;
      private ViewHolder holder;

      ThumbLoadTask(ViewHolder holder, String path)
         {
         this.holder = holder;
         this.path = path;
         }

      protected Bitmap decodeBitmap(Void... params)
         {
         BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
         // The first pass reads only the dimensions, without allocating pixels.
         boundsOptions.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(path, boundsOptions);
         // The sample size comes from the larger of width and height divided by 100. For example,
         // 1600 px wide gives 16, so it decodes at 1/16 scale. Images under 200 px on both sides
         // give 0 or 1, which BitmapFactory treats as full size.
         int sampleSize = Math.max(boundsOptions.outWidth / 100, boundsOptions.outHeight / 100);

         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inSampleSize = sampleSize;
         Bitmap result = BitmapFactory.decodeFile(path, options);
         // The cache rejects null values; undecodable files are simply not cached
         if (result != null)
            thumbCache.put(path, result);
         // Null comes back for files that cannot be decoded, and displayBitmap ignores it, as it
         // does a bitmap for a row that shows another file by now.
         return result;
         }

      protected void displayBitmap(Bitmap bitmap)
         {
         if (bitmap != null && path.equals(holder.path))
            {
            holder.icon.setImageBitmap(bitmap);
            }
         }

      @Override
      protected Bitmap doInBackground(Void...params)
         {
         return decodeBitmap(params);
         }

      @Override
      protected void onPostExecute(Bitmap result)
         {
         displayBitmap(result);
         }
      }
   }
