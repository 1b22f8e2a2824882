/*
 * Plain holder that only keeps the inflated row view for BaseRvAdapter.
 */
package com.example.flyhorse.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
