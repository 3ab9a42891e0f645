// Stand-in for the host platform: the filter grid control and its saved state.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid {
    public static class FilterGridState {
        private final FilterCondition filterCondition;

        public FilterGridState(String key, FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
