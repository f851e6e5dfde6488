// Stand-in for the host platform's API: a text held in several languages.
package kd.bos.dataentity.entity;

public interface ILocaleString {
}
