package com.seldeno.app.data;

import java.io.Serializable;

/**
 * A marker type: any object implementing this interface is treated as an entity.
 *
 */
public interface Entity extends Serializable {

}
