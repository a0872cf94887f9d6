/*
 * Bare RecyclerView holder; ItemAdapter uses it for its footer and as the item holder type.
 */
package org.codechimp.qrwear;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	public BaseViewHolder(View itemView) {
		super(itemView);
	}
}
