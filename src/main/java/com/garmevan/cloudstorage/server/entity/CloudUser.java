package com.garmevan.cloudstorage.server.entity;

import com.garmevan.cloudstorage.server.entity.base.CloudEntity;

/**
 * A user as the engine hands it back: username, access key, secure key and so on.
 */
public class CloudUser extends CloudEntity {

	private static final long serialVersionUID = 3390162244727786102L;

}
