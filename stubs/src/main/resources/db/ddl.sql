-- Stand-in for the host platform: the saved filter schemes of the host.
CREATE TABLE T_BAS_FILTERSCHEME (
    fschemeid VARCHAR(64) PRIMARY KEY,
    fformid VARCHAR(64),
    fscheme CLOB
);
