/*
 * Keeps a list of OverlayItem objects, drawing them in list order but holding back the last item
 * flagged isTop so it is painted after the rest; dispose empties the list.
 */
package com.sollemex.mapapi;

import java.util.ArrayList;

public class ItemOverlay extends Overlay {
	public ArrayList items = new ArrayList();
	private OverlayItem topItem = null;
	
	@Override
	public void draw2() {
		if(!visible || items == null) return;
		// Reset on every pass so the held-back item comes only from the current list, not from an
		// earlier frame.
		topItem = null;
		// Items marked as top are drawn last, above the others
		for(int i = 0; i < items.size(); i++) {
			OverlayItem item = (OverlayItem)items.get(i);
			if(item.isTop)
				topItem = item;
			else
				item.draw();
		}
		if(topItem != null)
			topItem.draw();
	}
	
	@Override
	public void dispose() {
		if(items == null) return;
		// Disposes and removes the head item until the list is empty.
		while(items.size() > 0) {
			((OverlayItem)items.get(0)).Dispose();
			items.remove(0);
		}
		topItem = null;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		dispose();
	}
}
