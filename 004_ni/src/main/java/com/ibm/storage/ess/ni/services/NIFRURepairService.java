package com.ibm.storage.ess.ni.services;

/**
 * FRU repair service.
 */
public interface NIFRURepairService {
}
