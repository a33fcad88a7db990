package com.garmevan.cloudstorage.server.entity;

import com.garmevan.cloudstorage.server.entity.base.CloudEntity;

/**
 * A bucket or an object as the engine hands it back: name, size, owner, ETag and so on.
 */
public class CloudFile extends CloudEntity {

	private static final long serialVersionUID = -2217450618427245176L;

}
