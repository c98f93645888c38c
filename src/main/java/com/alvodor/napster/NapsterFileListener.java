package com.alvodor.napster;

import com.alvodor.net.FileListener;

/**
 * Listens to the progress of napster file transfers.
 */
public interface NapsterFileListener extends FileListener {
}
