CREATE TABLE IF NOT EXISTS t_pdm_bomecopentry (fentryid BIGINT PRIMARY KEY, fecobomid BIGINT, fentryversioncontrol VARCHAR(10));
