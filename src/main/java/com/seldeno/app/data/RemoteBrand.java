package com.seldeno.app.data;

/** An entity of RemoteBrandList.brands. */
public class RemoteBrand implements Entity {
	private static final long serialVersionUID = 1L;
}
