/*
 * Turns a slider position into a filter value by scaling the filter's maximum linearly.
 */
package com.evtaNia.nightcamhin.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * Maps the sliders' 0..100 progress onto the filters' values.
 */
public class GPUImageFilterTools {
    /**
     * Exposure at progress 100; progress 0 is the neutral exposure 0.
     */
    public static final float MAX_EXPOSURE = 3.0f;

    /**
     * Saturation at progress 100 (twice the colour); 50 is the neutral 1.0 and 0 is grey.
     */
    public static final float MAX_SATURATION = 2.0f;

    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Only exposure and saturation filters are changed; any other filter is left as it is.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percentage, MAX_EXPOSURE));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, MAX_SATURATION));
            }
        }

        private float range(int percentage, float end) {
            // Example: progress 50 gives 3.0 * 50 / 100 = 1.5 for exposure and 2.0 * 50 / 100 =
            // 1.0 for saturation; the float division keeps the fraction.
            return end * percentage / 100.0f;
        }
    }
}
