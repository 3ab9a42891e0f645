// Stand-in for the host platform: one row of a filter condition.
package kd.bos.entity.filter;

import java.io.Serializable;

public class SimpleFilterRow implements Serializable {
}
