/*
 * Pairs a region id with the title shown for it in the hotspot region list.
 */
package mobi.talbevik.swipepad.android;

final class RegionItem {

    long regionId;
    String title;

    RegionItem(long regionId, String title) {
        this.regionId = regionId;
        this.title = title;
    }
}
