// Stand-in for the host platform's API: the kinds of value a format applies to.
package kd.bos.entity.format;

public enum FormatTypes {
    Number
}
