/*
 * Holds one SlideView reference, marked transient so Java serialization and Gson skip it.
 */
package unnamed;

import com.dalritro.ierp.widget.SlideView;

public class SlideViewHolder {

    public transient SlideView slideView;

}
