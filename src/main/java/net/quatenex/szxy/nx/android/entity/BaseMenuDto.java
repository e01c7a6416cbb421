/*
 * Empty common supertype that ActivityMenuDto extends.
 */
package net.quatenex.szxy.nx.android.entity;

public class BaseMenuDto {

}
