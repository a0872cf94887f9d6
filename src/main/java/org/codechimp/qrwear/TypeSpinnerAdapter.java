package org.codechimp.qrwear;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.codechimp.qrwear.common.ItemHelper;

/**
 * Adapter that displays type options with an icon and description
 *
 */
public class TypeSpinnerAdapter<T> extends ArrayAdapter<T>  {
	
    private final LayoutInflater inflater;
    
    private final T[] types;
	
	public TypeSpinnerAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
	    this.inflater = LayoutInflater.from(context);
	    this.types = objects;
	}
	
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Returns the view that will appear as the currently selected item
     * in the spinner as well as each item of the list when the spinner is clicked on. 
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
    	
        final View v = inflater.inflate(R.layout.spinner_type, parent, false);
        
        final TextView title = (TextView) v.findViewById(R.id.typetitle);
        title.setText(types[position].toString());
        
        // Set type icon       
        final ImageView imageView = (ImageView) v.findViewById(R.id.typeimage);
        ItemHelper.setTypeImageView(getContext(), imageView, types[position].toString());
        
        // Darken slightly, classic icon look
        imageView.setColorFilter(imageView.getResources().getColor(R.color.gridicon), PorterDuff.Mode.MULTIPLY);        
        
        return v;
    }
}
