/*
 * Common serializable root for replies, so one callback type and one parser signature serve every
 * request.
 */
package com.zalrorix.framework.entity;

import java.io.Serializable;

/** What every parser returns and every callback receives; extras and favourites serialise it. */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
