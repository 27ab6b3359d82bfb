// Stand-in for MagicIndicator (as this app imports it), written for this app: a tab title.
package apple.ultra.indicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
