package com.solnofen.fxtrade;

import unnamed.GridFragmentListener;

/**
 * The cell of a chart in the tablet's chart grid (ChartGridDragLayerFragment adds it to the chart's
 * cell container): a GridFragment with no view of its own that drives that container. When the
 * chart asks for the whole grid the cell is ready and reports it to the screen, which expands it;
 * when the chart gives the grid back the cell is reset and the screen shrinks it.
 */
public class ChartCellFragment extends GridFragment {
    public static final String TAG = "ChartCellFragment";

    @Override
    public void onCellReady() {
        ((GridFragmentListener) getActivity()).onGridFragmentAttached(this);
    }

    @Override
    public void onCellReset() {
        ((GridFragmentListener) getActivity()).onGridFragmentDetached(this);
    }
}
