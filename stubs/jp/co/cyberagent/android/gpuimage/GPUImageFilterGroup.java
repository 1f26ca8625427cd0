// Stand-in for the GPUImage library (not served; a GL renderer that cannot run here): plain, only the members the app calls.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // A null list stays null here, while GPUImage's group starts an empty list instead.
        this.filters = filters;
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
