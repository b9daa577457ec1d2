/*
 * Callback that receives a clicked row's adapter position and item id.
 */
package ru.branerio.dacha.adapter;

public interface OnItemClickListener {
    public void onClick(int position, int id);
}
