/*
 * Builds chat list rows from a list of ChatElement, giving each member a colour from a fixed
 * palette in order of first appearance and turning each element's text into an emoticon Spannable
 * when it is registered. The constructor and addElement both go through registerElement, so the
 * elements list and spannedTexts grow together and getView can read spannedTexts at the same
 * position it reads elements. getView inflates a new row on each call, hides the name label for a
 * run of messages from the same member, and picks join/leave, system or ordinary rendering.
 * Subclasses supply the join and leave format strings, which are formatted with the member as the
 * only argument.
 */
package com.zalmetix.library.common.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetix.decatur.object.ChatElement;
import com.zalmetix.library.LibraryResources;
import com.zalmetix.library.common.ui.EmoticonUtils;
import com.zalmetix.library.view.LabeledTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ChatMessageAdapter extends BaseAdapter
   {
   private List<ChatElement> elements;
   /**
    * Seventeen opaque ARGB colours used in turn; the eighteenth distinct member gets the first
    * colour again.
    */
   private static final int colors[] =
      { 0xff2c6dac, 0xff2eb62e, 0xffc43131, 0xffff0000, 0xffff6a00, 0xffffd800, 0xffb6ff00, 0xff4cff00,
               0xff00ff21, 0xff00ff90, 0xff00ffff, 0xff0094ff, 0xff0026ff, 0xff4800ff, 0xffb200ff, 0xffff00dc, 0xffff006e };

   /**
    * Member to palette colour; entries are never removed, so a member keeps one colour for the
    * adapter's life.
    */
   private ConcurrentHashMap<String, Integer> memberColors = new ConcurrentHashMap<String, Integer>();
   /**
    * One Spannable per registered element, index-aligned with elements, including join, leave and
    * system elements that never display it.
    */
   private List<Spannable> spannedTexts;

   /**
    * Next palette slot to hand out; wrapped back to 0 once it reaches colors.length.
    */
   int nextColorIndex = 0;

   public ChatMessageAdapter(Context context, List<ChatElement> list)
      {
      // The caller's list is held, not copied, and addElement appends to that same list.
      elements = list;
      spannedTexts = Collections.synchronizedList(new ArrayList<Spannable>());
      for (ChatElement chatElement : elements)
         registerElement(context, chatElement);
      }

   private Spannable createSpannable(ChatElement chatElement, Context context)
      {
      // Any element that is not a join takes the leave format, so callers must only pass join or
      // leave elements.
      String format = chatElement.isJoinMessage() ? getJoinFormat() : getLeaveFormat();
      String member = chatElement.getMember();
      Spannable result = Spannable.Factory.getInstance().newSpannable(String.format(format, member));
      // In an Arabic locale the member is expected at the end of the formatted text, elsewhere at
      // the start; with "%s joined" and member "ann" the text is "ann joined" and the span covers
      // 0 to 3. memberColors.get relies on the member having been registered, since unboxing a
      // missing colour would throw.
      if (java.util.Locale.getDefault().getISO3Language().equalsIgnoreCase("ara"))
         result.setSpan(new ForegroundColorSpan(memberColors.get(member)), result.length() - member.length(),
            result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      else
         {
         result.setSpan(new ForegroundColorSpan(memberColors.get(member)), 0, member.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
      return result;
      }

   private void registerElement(Context context, ChatElement chatElement)
      {
      String memberId = chatElement.getMember();
      // Only a member's first appearance takes a palette slot.
      if (!memberColors.containsKey(memberId))
         {
         // Wrapping before the lookup keeps the index inside the palette; after 17 members it
         // returns to 0.
         if (colors.length == nextColorIndex)
            nextColorIndex = 0;

         memberColors.put(chatElement.getMember(), colors[nextColorIndex]);
         nextColorIndex++;
         }

      // Added for every element so that position N here always matches element N.
      spannedTexts.add(EmoticonUtils.createEmoticonSpannable(context, chatElement.getText()));
      }

   public abstract String getJoinFormat();

   public void addElement(Context context, ChatElement element)
      {
      this.elements.add(element);
      registerElement(context, element);
      }

   public abstract String getLeaveFormat();

   @Override
   public int getCount()
      {
      return elements.size();
      }

   @Override
   public Object getItem(int position)
      {
      // Out-of-range positions give null, which getView relies on when it looks up position - 1
      // for the first row.
      if (position < elements.size() && position >= 0)
         return elements.get(position);
      return null;
      }

   @Override
   public long getItemId(int position)
      {
      return 0;
      }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
      {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // convertView is ignored, so every call inflates and fills a fresh row.
      LinearLayout mainView = (LinearLayout) inflater
               .inflate(LibraryResources.LayoutResources.list_item_chat_message, null);

      LabeledTextView textview = (LabeledTextView) mainView.findViewById(LibraryResources.IdResources.message);
      TextView label = textview.getLabel();
      View divider = mainView.findViewById(LibraryResources.IdResources.divider);
      divider.setVisibility(View.GONE);
      ChatElement element = (ChatElement) getItem(position);
      if (element == null)
         {
         mainView.setVisibility(View.GONE);
         }
      else
         {
         mainView.setVisibility(View.VISIBLE);

         ChatElement previous = (ChatElement) getItem(position - 1);

         /*
          * Determine if we are showing consecutive messages from the same member. When consecutive, only the
          * initial member message has a name
          */
         boolean showConsecutiveMessage = previous == null ? true
                  : previous.isSystemMessage() && element.isSystemMessage() ? true
                           : !previous.isSystemMessage() && !element.isSystemMessage()
                                    ? previous.getMember().equals(element.getMember()) : false;

         // Traced: no previous row, or both rows system, or both non-system with the same member,
         // all hide the label; a system row next to a non-system row shows it. For members "ann",
         // "ann", "bob", the second row hides its label and the "bob" row shows its label and
         // divider.
         if (showConsecutiveMessage)
            {
            // INVISIBLE rather than GONE keeps the label's space, so consecutive messages stay
            // aligned.
            label.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);
            }
         else
            {
            label.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            }

         // Join and leave are tested before system, so they keep the member-coloured format even
         // if they also report isSystemMessage.
         if (element.isJoinMessage() || element.isLeaveMessage())
            {
            label.setText("");
            textview.setText(createSpannable(element, parent.getContext()));
            textview.setTextTypeface(null, Typeface.NORMAL);
            }
         else if (element.isSystemMessage())
            {
            label.setText("");
            textview.setText(element.getText());
            textview.setTextTypeface(null, Typeface.BOLD);
            }
         else
            {
            label.setText(element.getMember());
            label.setTextColor(memberColors.get(element.getMember()));
            // Safe only because registerElement appended a Spannable for every element in the same
            // order.
            textview.setText(spannedTexts.get(position));
            textview.setTextTypeface(null, Typeface.NORMAL);
            }
         textview.setSingleLine(false);
         }
      return mainView;
      }
   }
