package com.prilatec.tempsense.alert;

public interface OnItemClickListener {
    /**
     * if one of the alertView item is selected, you can listen this event
     *
     * @param position item from index
     */
    void onItemClick(int position);
}
