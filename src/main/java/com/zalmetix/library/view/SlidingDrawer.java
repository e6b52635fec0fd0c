package com.zalmetix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmetix.library.LibraryResources;

/**
 * A drawer of two children: a handle that stays shown and a content that is shown only while the
 * drawer is open, named like the platform SlidingDrawer's by android:handle and android:content
 * (panelHandle and panelContent when not given). The children sit in layout order, so a drawer
 * sliding from the top puts its content above its handle. A click on the handle opens or closes
 * it. Vertical unless android:orientation says otherwise.
 */
public class SlidingDrawer extends LinearLayout
{
	public interface OnDrawerOpenListener
	{
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener
	{
		void onDrawerClosed();
	}

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int handleId;
	private final int contentId;

	private View handle;
	private View content;
	private boolean opened = false;

	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;

	public SlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOrientation(attrs.getAttributeIntValue(ANDROID_NS, "orientation", VERTICAL));
		handleId = attrs.getAttributeResourceValue(ANDROID_NS, "handle", LibraryResources.IdResources.panelHandle);
		contentId = attrs.getAttributeResourceValue(ANDROID_NS, "content", LibraryResources.IdResources.panelContent);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		handle = findViewById(handleId);
		content = findViewById(contentId);

		// Starts closed, like the platform SlidingDrawer.
		if (content != null)
			content.setVisibility(View.GONE);

		if (handle != null)
		{
			handle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (opened)
						animateClose();
					else
						animateOpen();
				}
			});
		}
	}

	/**
	 * Like the platform SlidingDrawer, the closed content is still measured and laid out, so its
	 * views have their sizes; it is only not drawn.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!opened && content != null)
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		if (!opened && content != null)
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	public View getContent()
	{
		return content;
	}

	public boolean isOpened()
	{
		return opened;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener)
	{
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener)
	{
		closeListener = listener;
	}

	/**
	 * Opens at once. The listener is told only when the state changes.
	 */
	public void open()
	{
		if (!opened)
		{
			opened = true;

			if (content != null)
				content.setVisibility(View.VISIBLE);

			if (openListener != null)
				openListener.onDrawerOpened();
		}
	}

	public void close()
	{
		if (opened)
		{
			opened = false;

			if (content != null)
				content.setVisibility(View.GONE);

			if (closeListener != null)
				closeListener.onDrawerClosed();
		}
	}

	/**
	 * Kept simple: the drawer opens without a slide.
	 */
	public void animateOpen()
	{
		open();
	}

	public void animateClose()
	{
		close();
	}
}
