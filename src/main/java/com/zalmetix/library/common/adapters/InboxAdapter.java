/*
 * RecyclerView adapter that shows messages newest first: messages are stored in arrival order and
 * adapter position p reads index size - p - 1. Each holder binds one message, picks a priority
 * icon and wires its dismiss button; dismiss removes the message, tells the RecyclerView about the
 * removal and then calls the dismiss listener. addMessage only appends, so the caller must notify
 * the adapter itself.
 */
package com.zalmetix.library.common.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetix.decatur.object.Message;
import com.zalmetix.library.LibraryResources;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter
   {
   public interface MessageDismissListener
      {
      void onDismiss(Message message);
      }

   public class MessageViewHolder extends RecyclerView.ViewHolder
      {
      private TextView sender;
      private TextView text;
      private ImageView priorityIcon;
      /**
       * The message last bound, handed to the dismiss listener.
       */
      private Message message;
      private ImageView dismissButton;

      MessageViewHolder(View itemView)
         {
         super(itemView);
         sender = (TextView) itemView.findViewById(LibraryResources.IdResources.sender);
         text = (TextView) itemView.findViewById(LibraryResources.IdResources.message);
         priorityIcon = (ImageView) itemView.findViewById(LibraryResources.IdResources.icon);
         dismissButton = (ImageView) itemView.findViewById(LibraryResources.IdResources.dismiss);
         }

      public void dismiss()
         {
         // Reverses the adapter position back to a list index, using the same mapping as
         // bindMessage. The adapter position is kept, as it reads -1 once the removal is told.
         int adapterPosition = getAdapterPosition();
         // With five messages, adapter position 0 maps to index 4, the last one added.
         int position = getItemCount() - adapterPosition - 1;
         // When the holder has no adapter position, getAdapterPosition gives -1 and the index
         // equals the size, which fails this check.
         if (isValidPosition(position))
            {
            removeMessage(position);
            notifyItemRemoved(adapterPosition);
            // The range change rebinds the rows from the removed slot on, so each recomputes its
            // list index.
            notifyItemRangeChanged(adapterPosition,getItemCount());
            }
         // Called even when nothing was removed.
         if (listener != null)
            listener.onDismiss(message);
         }

      void bind(Message message)
         {
         this.message = message;
         this.text.setText(message.getText());
         this.sender.setText(message.getSender());
         // None and Information share an icon; any other priority keeps the icon a recycled view
         // had before.
         if (message.getPriority() == Message.Priority.None)
            priorityIcon.setImageResource(LibraryResources.DrawableResources.ic_message_info);
         else if (message.getPriority() == Message.Priority.Information)
            priorityIcon.setImageResource(LibraryResources.DrawableResources.ic_message_info);
         else if (message.getPriority() == Message.Priority.Question)
            priorityIcon.setImageResource(LibraryResources.DrawableResources.ic_message_question);
         else if (message.getPriority() == Message.Priority.Warning)
            priorityIcon.setImageResource(LibraryResources.DrawableResources.ic_message_warning);
         else if (message.getPriority() == Message.Priority.Stop)
            priorityIcon.setImageResource(LibraryResources.DrawableResources.ic_message_stop);

         // A new click listener each bind; it dismisses by the holder's current adapter position,
         // not by the bound message.
         dismissButton.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v)
                  {
                  dismiss();
                  }
            });
         }
      }

   /**
    * Stored in arrival order; shown reversed.
    */
   private ArrayList<Message> messages;
   private MessageDismissListener listener;

   public InboxAdapter()
      {
      messages = new ArrayList<Message>();
      }

   private void removeMessage(int index)
      {
      messages.remove(index);
      }

   private boolean isValidPosition(int position)
      {
      return position >= 0 && position < getItemCount();
      }

   public MessageViewHolder createHolder(ViewGroup parent, int viewType)
      {
      View view = LayoutInflater.from(parent.getContext()).inflate(LibraryResources.LayoutResources.listitem_inbox,
               parent,
               false);

      return new MessageViewHolder(view);
      }

   /**
    * Appended at the end of the list, the message shows at adapter position 0.
    */
   public void addMessage(Message message)
      {
      messages.add(message);
      }

   public void setDismissListener(MessageDismissListener listener)
      {
      this.listener = listener;
      }

   public void bindMessage(MessageViewHolder holder, int position)
      {
      // For three messages, position 0 reads index 2 and position 2 reads index 0.
      int listIndex = messages.size() - position - 1;
      holder.bind(messages.get(listIndex));
      }

   @Override
   public int getItemCount()
      {
      return messages.size();
      }

   @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
      {
      this.bindMessage((MessageViewHolder) holder, position);
      }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
      return this.createHolder(parent, viewType);
      }
   }
