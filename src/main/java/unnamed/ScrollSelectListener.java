package unnamed;

/**
 * Selection listener of a MyScrollView. Nothing calls one yet.
 */
public interface ScrollSelectListener {
}
