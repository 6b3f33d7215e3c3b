/*
 * Empty serializable type with no fields or methods.
 */
package com.obnomex.schooledriver.Models;

import java.io.Serializable;

public class NotificationModel implements Serializable {
}
