package unnamed;

/**
 * Told which banner page (0-based, in the order of the images) was tapped.
 */
public interface BannerPageListener {

    void onPageClick(int position);
}
