package com.facebook.fresco;

public final class R {
    public static final class attr {
        public static final int actualImageResource = 0x7f0101e7;
        public static final int actualImageScaleType = 0x7f010162;
        public static final int actualImageUri = 0x7f0101e6;
        public static final int backgroundImage = 0x7f010163;
        public static final int fadeDuration = 0x7f010157;
        public static final int failureImage = 0x7f01015d;
        public static final int failureImageScaleType = 0x7f01015e;
        public static final int overlayImage = 0x7f010164;
        public static final int placeholderImage = 0x7f010159;
        public static final int placeholderImageScaleType = 0x7f01015a;
        public static final int pressedStateOverlayImage = 0x7f010165;
        public static final int progressBarAutoRotateInterval = 0x7f010161;
        public static final int progressBarImage = 0x7f01015f;
        public static final int progressBarImageScaleType = 0x7f010160;
        public static final int retryImage = 0x7f01015b;
        public static final int retryImageScaleType = 0x7f01015c;
        public static final int roundAsCircle = 0x7f010166;
        public static final int roundBottomEnd = 0x7f01016f;
        public static final int roundBottomLeft = 0x7f01016b;
        public static final int roundBottomRight = 0x7f01016a;
        public static final int roundBottomStart = 0x7f01016e;
        public static final int roundTopEnd = 0x7f01016d;
        public static final int roundTopLeft = 0x7f010168;
        public static final int roundTopRight = 0x7f010169;
        public static final int roundTopStart = 0x7f01016c;
        public static final int roundWithOverlayColor = 0x7f010170;
        public static final int roundedCornerRadius = 0x7f010167;
        public static final int roundingBorderColor = 0x7f010172;
        public static final int roundingBorderPadding = 0x7f010173;
        public static final int roundingBorderWidth = 0x7f010171;
        public static final int viewAspectRatio = 0x7f010158;
    }
    public static final class id {
        public static final int center = 0x7f10005f;
        public static final int centerCrop = 0x7f100079;
        public static final int centerInside = 0x7f10007a;
        public static final int fitBottomStart = 0x7f10007b;
        public static final int fitCenter = 0x7f10007c;
        public static final int fitEnd = 0x7f10007d;
        public static final int fitStart = 0x7f10007e;
        public static final int fitXY = 0x7f10007f;
        public static final int focusCrop = 0x7f100080;
        public static final int none = 0x7f10003e;
    }
    public static final class string {
        public static final int app_name = 0x7f09002e;
    }
    public static final class styleable {
        public static final int[] GenericDraweeHierarchy = {
            0x7f010157, 0x7f010158, 0x7f010159, 0x7f01015a,
            0x7f01015b, 0x7f01015c, 0x7f01015d, 0x7f01015e,
            0x7f01015f, 0x7f010160, 0x7f010161, 0x7f010162,
            0x7f010163, 0x7f010164, 0x7f010165, 0x7f010166,
            0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a,
            0x7f01016b, 0x7f01016c, 0x7f01016d, 0x7f01016e,
            0x7f01016f, 0x7f010170, 0x7f010171, 0x7f010172,
            0x7f010173
        };
        public static final int GenericDraweeHierarchy_actualImageScaleType = 11;
        public static final int GenericDraweeHierarchy_backgroundImage = 12;
        public static final int GenericDraweeHierarchy_fadeDuration = 0;
        public static final int GenericDraweeHierarchy_failureImage = 6;
        public static final int GenericDraweeHierarchy_failureImageScaleType = 7;
        public static final int GenericDraweeHierarchy_overlayImage = 13;
        public static final int GenericDraweeHierarchy_placeholderImage = 2;
        public static final int GenericDraweeHierarchy_placeholderImageScaleType = 3;
        public static final int GenericDraweeHierarchy_pressedStateOverlayImage = 14;
        public static final int GenericDraweeHierarchy_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeHierarchy_progressBarImage = 8;
        public static final int GenericDraweeHierarchy_progressBarImageScaleType = 9;
        public static final int GenericDraweeHierarchy_retryImage = 4;
        public static final int GenericDraweeHierarchy_retryImageScaleType = 5;
        public static final int GenericDraweeHierarchy_roundAsCircle = 15;
        public static final int GenericDraweeHierarchy_roundBottomEnd = 24;
        public static final int GenericDraweeHierarchy_roundBottomLeft = 20;
        public static final int GenericDraweeHierarchy_roundBottomRight = 19;
        public static final int GenericDraweeHierarchy_roundBottomStart = 23;
        public static final int GenericDraweeHierarchy_roundTopEnd = 22;
        public static final int GenericDraweeHierarchy_roundTopLeft = 17;
        public static final int GenericDraweeHierarchy_roundTopRight = 18;
        public static final int GenericDraweeHierarchy_roundTopStart = 21;
        public static final int GenericDraweeHierarchy_roundWithOverlayColor = 25;
        public static final int GenericDraweeHierarchy_roundedCornerRadius = 16;
        public static final int GenericDraweeHierarchy_roundingBorderColor = 27;
        public static final int GenericDraweeHierarchy_roundingBorderPadding = 28;
        public static final int GenericDraweeHierarchy_roundingBorderWidth = 26;
        public static final int GenericDraweeHierarchy_viewAspectRatio = 1;
        public static final int[] SimpleDraweeView = {
            0x7f010157, 0x7f010158, 0x7f010159, 0x7f01015a,
            0x7f01015b, 0x7f01015c, 0x7f01015d, 0x7f01015e,
            0x7f01015f, 0x7f010160, 0x7f010161, 0x7f010162,
            0x7f010163, 0x7f010164, 0x7f010165, 0x7f010166,
            0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a,
            0x7f01016b, 0x7f01016c, 0x7f01016d, 0x7f01016e,
            0x7f01016f, 0x7f010170, 0x7f010171, 0x7f010172,
            0x7f010173, 0x7f0101e6, 0x7f0101e7
        };
        public static final int SimpleDraweeView_actualImageResource = 30;
        public static final int SimpleDraweeView_actualImageScaleType = 11;
        public static final int SimpleDraweeView_actualImageUri = 29;
        public static final int SimpleDraweeView_backgroundImage = 12;
        public static final int SimpleDraweeView_fadeDuration = 0;
        public static final int SimpleDraweeView_failureImage = 6;
        public static final int SimpleDraweeView_failureImageScaleType = 7;
        public static final int SimpleDraweeView_overlayImage = 13;
        public static final int SimpleDraweeView_placeholderImage = 2;
        public static final int SimpleDraweeView_placeholderImageScaleType = 3;
        public static final int SimpleDraweeView_pressedStateOverlayImage = 14;
        public static final int SimpleDraweeView_progressBarAutoRotateInterval = 10;
        public static final int SimpleDraweeView_progressBarImage = 8;
        public static final int SimpleDraweeView_progressBarImageScaleType = 9;
        public static final int SimpleDraweeView_retryImage = 4;
        public static final int SimpleDraweeView_retryImageScaleType = 5;
        public static final int SimpleDraweeView_roundAsCircle = 15;
        public static final int SimpleDraweeView_roundBottomEnd = 24;
        public static final int SimpleDraweeView_roundBottomLeft = 20;
        public static final int SimpleDraweeView_roundBottomRight = 19;
        public static final int SimpleDraweeView_roundBottomStart = 23;
        public static final int SimpleDraweeView_roundTopEnd = 22;
        public static final int SimpleDraweeView_roundTopLeft = 17;
        public static final int SimpleDraweeView_roundTopRight = 18;
        public static final int SimpleDraweeView_roundTopStart = 21;
        public static final int SimpleDraweeView_roundWithOverlayColor = 25;
        public static final int SimpleDraweeView_roundedCornerRadius = 16;
        public static final int SimpleDraweeView_roundingBorderColor = 27;
        public static final int SimpleDraweeView_roundingBorderPadding = 28;
        public static final int SimpleDraweeView_roundingBorderWidth = 26;
        public static final int SimpleDraweeView_viewAspectRatio = 1;
    }
}
