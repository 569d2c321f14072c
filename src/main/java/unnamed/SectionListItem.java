/*
 * Pairs a NetHistoryBean with a section title for a sliding list row, and supports copying through
 * clone.
 */
package unnamed;

import android.util.Log;

import com.dalritro.ierp.bean.NetHistoryBean;

import java.io.Serializable;

public class SectionListItem extends SlideViewHolder implements Serializable, Cloneable{

    private static final long serialVersionUID = 7081761603624761441L;

    public NetHistoryBean bean;
    
    public String itemTitle;
    
    @Override
	public Object clone() throws CloneNotSupportedException {
    	// Delegates to copy, which calls the superclass clone and returns null on failure instead
    	// of throwing.
    	return this.copy();
	}

	public SectionListItem(NetHistoryBean bean,String itemTitle) {
        this.bean = bean;
        this.itemTitle = itemTitle;
    }

    @Override
    public String toString() {
    	
        // Uses the bean's text, so a null bean throws NullPointerException.
        return bean.toString();
    }
    
    public SectionListItem copy(){
    	try {
			return (SectionListItem)super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("类转换失败SectionListItem", e.getMessage());
		}
    	return null;
    }
}
