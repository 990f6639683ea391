package com.drarefen.chartlib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int centerBitmap = 0x7f040076;
        public static final int nbValuesXAxis = 0x7f04023d;
        public static final int scaleSliceIcons = 0x7f040274;
        public static final int scaleSteps = 0x7f040275;
        public static final int selectorColor = 0x7f040285;
        public static final int showGridX = 0x7f040288;
        public static final int showGridY = 0x7f040289;
        public static final int sliceHighlight = 0x7f040292;
        public static final int sliceLabelMargin = 0x7f040293;
        public static final int sliceSeparationAngle = 0x7f040294;
        public static final int strictSelection = 0x7f0402a7;
        public static final int thickness = 0x7f0402f1;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] Chart = {
            0x7f04023d, 0x7f040285, 0x7f040288, 0x7f040289,
            0x7f0402a7
        };
        public static final int Chart_nbValuesXAxis = 0;
        public static final int Chart_selectorColor = 1;
        public static final int Chart_showGridX = 2;
        public static final int Chart_showGridY = 3;
        public static final int Chart_strictSelection = 4;
        public static final int[] PieChart = {
            0x7f040076, 0x7f040274, 0x7f040275, 0x7f040292,
            0x7f040293, 0x7f040294, 0x7f0402f1
        };
        public static final int PieChart_centerBitmap = 0;
        public static final int PieChart_scaleSliceIcons = 1;
        public static final int PieChart_scaleSteps = 2;
        public static final int PieChart_sliceHighlight = 3;
        public static final int PieChart_sliceLabelMargin = 4;
        public static final int PieChart_sliceSeparationAngle = 5;
        public static final int PieChart_thickness = 6;
    }
}
