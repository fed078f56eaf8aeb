/*
 * Empty class with no fields or methods.
 */
package me.obvolix.services;

public class UserReportingService {
}
