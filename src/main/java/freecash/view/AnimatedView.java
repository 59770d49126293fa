/*
 * Declares the calls that let an animation drive a view's progress, offset, expansion and reset.
 */
package freecash.view;

public interface AnimatedView{
    void clear();
    void setProgress(float progress);
    void setExpanded(boolean expanded);
    void setOffset(float offset);
}
