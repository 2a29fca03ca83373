/*
 * Resolves the toolbar category that video feed insert handlers appear under and caches it in the
 * instance. It reuses a category already registered under the same name, or registers one with its
 * icon on first call.
 */
package com.tallarix.rice.graphnav.videofeededitors;

import com.tallarix.common.graphnav.ui.IInsertHandler;
import com.tallarix.common.graphnav.ui.ToolbarCategories;

/**
 * Inserts UI for inserting video feed contents.
 */
public abstract class VideoFeedInsertHandler implements IInsertHandler {

    private static final String CATEGORY_NAME = "Video Feed Category";
    private static final String CATEGORY_ICON_FILEPATH = "category-videofeed.png";

    private ToolbarCategories.Category category;

    public ToolbarCategories.Category getCategory() {
        if (category == null) {
            // Checking first keeps a second handler instance from registering the same category
            // name again.
            if (ToolbarCategories.categoryExist(CATEGORY_NAME)) {
                category = ToolbarCategories.getCategory(CATEGORY_NAME);
            }
            else {
                category = ToolbarCategories.registerCategory(CATEGORY_NAME,
                        VideoFeedInsertHandler.class.getResource(CATEGORY_ICON_FILEPATH));
            }    
        }
        
        return category;
    }
}
