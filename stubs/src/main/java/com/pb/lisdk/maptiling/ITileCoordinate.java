// Stand-in for the maker's map tiling library (com.pb.lisdk.maptiling): the column and row of one tile.
package com.pb.lisdk.maptiling;

public interface ITileCoordinate
{
    int getColumn();

    int getRow();
}
